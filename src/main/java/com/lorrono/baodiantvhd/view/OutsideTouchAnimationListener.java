package com.lorrono.baodiantvhd.view;

import android.view.animation.Animation;

/**
 * 点击背景的退出动画结束后关闭弹窗
 */
class OutsideTouchAnimationListener implements Animation.AnimationListener {
    final CategoryOutsideTouchListener touchListener;

    OutsideTouchAnimationListener(CategoryOutsideTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Every touch event starts an animation, so the window may already be gone here.
        if (touchListener.popupController.popup != null) {
            touchListener.popupController.popup.dismiss();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
