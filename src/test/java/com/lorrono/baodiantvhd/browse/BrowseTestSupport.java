package com.lorrono.baodiantvhd.browse;

import android.view.View;
import android.view.ViewGroup;

import com.lorrono.baodiantvhd.core.Screens;

import java.util.ArrayList;
import java.util.List;

/** Reads what a screen shows: the texts of the visible TextViews under a view, in layout order. */
final class BrowseTestSupport {
    private BrowseTestSupport() {
    }

    static List<String> texts(View view) {
        return Screens.shown(view, 0);
    }

    /** Only the texts of views with the given id (e.g. the four title cells of a series grid). */
    static List<String> texts(View view, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.addAll(Screens.shown(view, id));
        }
        return out;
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
