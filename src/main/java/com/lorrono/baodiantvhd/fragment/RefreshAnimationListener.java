/*
 * Drives the home page's pull-to-refresh frame animation. When a refresh begins, it starts the
 * AnimationDrawable set as loadingImage's background and stores it in
 * HomeFragment.animationDrawable. When the refresh completes, it stops that stored drawable and
 * clears any view animation on the image. Reset, prepare and position-change events do nothing.
 */
package com.lorrono.baodiantvhd.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 在首页自定义刷新的监听器
 */
class RefreshAnimationListener implements PtrUIHandler {
    final HomeFragment homeFragment;
    final ImageView loadingImage;

    RefreshAnimationListener(HomeFragment homeFragment,
                             ImageView loadingImage) {
        this.homeFragment = homeFragment;
        this.loadingImage = loadingImage;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // The null check covers a completion with no earlier start, such as when the image's
        // background has never been an AnimationDrawable.
        if (homeFragment.animationDrawable != null) {
            homeFragment.animationDrawable.stop();
        }
        //停止refresh动画
        loadingImage.clearAnimation();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame,
                                   boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
    }

    //开始自定义刷新监听；
    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Only an AnimationDrawable background is animated; with any other background,
        // animationDrawable keeps its previous value.
        if (loadingImage.getBackground() instanceof AnimationDrawable) {
            //开始refresh动画
            homeFragment.animationDrawable = (AnimationDrawable) loadingImage
                    .getBackground();
            homeFragment.animationDrawable.start();
        }
    }
}
