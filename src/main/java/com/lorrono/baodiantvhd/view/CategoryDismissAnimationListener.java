/*
 * Closes the CategoryMorePopup's window when its exit animation ends, so the animation plays out
 * before the window goes; the start and repeat callbacks do nothing.
 */
package com.lorrono.baodiantvhd.view;

import android.view.animation.Animation;

/**
 * 弹窗退出动画结束后关闭弹窗
 */
class CategoryDismissAnimationListener implements Animation.AnimationListener {
    final CategoryMorePopup popupController;

    CategoryDismissAnimationListener(CategoryMorePopup popupController) {
        this.popupController = popupController;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // CategoryDismissListener clears popup once the window is gone.
        if (popupController.popup != null) {
            popupController.popup.dismiss();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
