package com.lorrono.baodiantvhd.browse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reads what a screen shows: the texts of the visible TextViews under a view, in layout order. */
final class BrowseTestSupport {
    private BrowseTestSupport() {
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out, 0);
        return out;
    }

    /** Only the texts of views with the given id (e.g. the four title cells of a series grid). */
    static List<String> texts(View view, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            collect(view, out, id);
        }
        return out;
    }

    private static void collect(View view, List<String> out, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (id == 0 || view.getId() == id)
                && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, id);
            }
        }
    }

    /** The first visible view of the given class under a view, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
