package com.lorrono.baodiantvhd.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a view tree shows as text. */
public final class Screens {
    private Screens() {
    }

    /** The texts of the shown TextViews under the view, one a line, in drawing order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        for (String text : shown(view, 0)) {
            sb.append(text).append('\n');
        }
        return sb.toString();
    }

    /** The texts of the shown TextViews under the view with the given id (0: any), in drawing order. */
    public static List<String> shown(View view, int id) {
        List<String> out = new ArrayList<>();
        collect(view, out, id);
        return out;
    }

    private static void collect(View view, List<String> out, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out, id);
            }
        }
    }
}
