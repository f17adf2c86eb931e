// A small replacement of xUtils 2 (com.lidroid.xutils), written from the app's calls: view injection. The app's holders carry no injection annotations, so there is nothing to bind.
package com.lidroid.xutils;

import android.view.View;

public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Object handler, View view) {
    }
}
