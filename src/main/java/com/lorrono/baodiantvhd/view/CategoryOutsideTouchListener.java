/*
 * Plays the category popup's exit animation when the background around its content box is touched.
 * The box shrinks to half size while fading out, the background is hidden and faded, and
 * OutsideTouchAnimationListener is attached to the box's animation. The steps match
 * CategoryMorePopup.dismiss.
 */
package com.lorrono.baodiantvhd.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * 触摸背景时播放弹窗的退出动画
 */
class CategoryOutsideTouchListener implements View.OnTouchListener {
    final CategoryMorePopup popupController;
    /**
     * The anchor's screen position captured when show ran; the pivot uses it, not the anchor's
     * current position.
     */
    final int[] location;

    CategoryOutsideTouchListener(CategoryMorePopup popupController, int[] location) {
        this.popupController = popupController;
        this.location = location;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Animation scaleAnim = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
                location[0] + popupController.anchor.getWidth() / 2, location[1]);
        scaleAnim.setDuration(100);

        Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setInterpolator(popupController.activity, android.R.anim.accelerate_interpolator);
        alphaAnim.setDuration(100);

        // false keeps each child's own interpolator, so the fade accelerates while the scale keeps
        // its own.
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(alphaAnim);

        popupController.popupContainer.startAnimation(animSet);
        popupController.background.setVisibility(View.INVISIBLE);
        Animation backgroundAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
        backgroundAlphaAnim.setInterpolator(popupController.activity, android.R.anim.accelerate_interpolator);
        backgroundAlphaAnim.setDuration(100);
        popupController.background.startAnimation(backgroundAlphaAnim);

        animSet.setAnimationListener(new OutsideTouchAnimationListener(this));
        // Returning false leaves the touch unconsumed, so normal handling continues after the
        // animation starts.
        return false;
    }
}
