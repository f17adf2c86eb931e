/*
 * Forwards every touch on the attached view into HomeFragment's gestureDetector and returns that
 * detector's result as whether the event was consumed.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.MotionEvent;
import android.view.View;

class HomeTouchListener implements View.OnTouchListener {
    final HomeFragment homeFragment;

    HomeTouchListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return homeFragment.gestureDetector.onTouchEvent(event);
    }
}
