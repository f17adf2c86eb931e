/*
 * Calls the chat fragment's autoHideBottom on every touch of the view it is set on; returning
 * false leaves the event to that view's own handling.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * 自动隐藏输入区域
 */
class ChatAutoHideTouchListener implements View.OnTouchListener {
    final ChatFragment fragment;

    ChatAutoHideTouchListener(ChatFragment f) {
        fragment = f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.autoHideBottom();
        return false;
    }
}
