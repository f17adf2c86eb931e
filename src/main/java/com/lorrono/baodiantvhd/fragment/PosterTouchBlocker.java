/*
 * Consumes every touch by returning true, which keeps both the view's own touch handling and its
 * parents from acting on those events.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.MotionEvent;
import android.view.View;

// block touch event
class PosterTouchBlocker implements View.OnTouchListener {
    final VideoPosterFragment fragment;

    PosterTouchBlocker(VideoPosterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
