/*
 * Animates the loading icon of a pull-to-refresh frame. When a refresh begins, it starts the frame
 * animation in the icon's background and stores it on the category fragment. When the refresh
 * completes, it stops that stored animation and clears any view animation on the icon. Other UI
 * events are ignored.
 */
package com.lorrono.baodiantvhd.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

class RefreshAnimationHandler implements PtrUIHandler {
    final CategoryTypeFragment categoryFragment;
    final ImageView loadingIcon;

    RefreshAnimationHandler(CategoryTypeFragment categoryFragment, ImageView loadingIcon) {
        this.categoryFragment = categoryFragment;
        this.loadingIcon = loadingIcon;
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        Drawable background = this.loadingIcon.getBackground();
        // If the background is not an AnimationDrawable, loadingAnimation is left as it was.
        // Completion then stops an animation stored by an earlier refresh, or skips the stop if
        // none was ever stored.
        if ((background instanceof AnimationDrawable)) {
            categoryFragment.loadingAnimation = (AnimationDrawable)background;
            categoryFragment.loadingAnimation.start();
        }

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        if (categoryFragment.loadingAnimation != null) {
            categoryFragment.loadingAnimation.stop();
        }

        this.loadingIcon.clearAnimation();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {}

    @Override
    public void onUIReset(PtrFrameLayout frame) {}

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {}
}
