/*
 * A touch on the chat area collapses the face bar and resets the face button. It also hides the
 * keyboard, and it calls showLoginPrompt when the input hint is non-empty and differs from the
 * fixed prompt string checked below. The touch is not consumed.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.lorrono.baodiantvhd.R;

/**
 * 聊天窗点击隐藏输入区域
 */
class ChatInputTouchListener implements View.OnTouchListener {
    final ChatFragment fragment;

    ChatInputTouchListener(ChatFragment f) {
        fragment = f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fragment.faceBar.getVisibility() == View.VISIBLE) {
            fragment.faceBar.setVisibility(View.GONE);
        }
        // Runs after the hide above, so faceBarShown is false once this step ends.
        if (fragment.faceBarShown && fragment.faceBar.getVisibility() == View.GONE) {
            fragment.faceButton.setBackgroundResource(R.drawable.chat_face_btn_selector);
            fragment.faceBarShown = false;
        }
        fragment.hideKeyboard();

        if (!"说点什么吧".equals(fragment.inputEditText.getHint()) && fragment.inputEditText.getHint() != null && !fragment.inputEditText.getHint().equals("")) {
            fragment.showLoginPrompt();
        }
        return false;
    }
}
