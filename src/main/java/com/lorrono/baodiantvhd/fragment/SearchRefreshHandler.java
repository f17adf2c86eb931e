/*
 * Drives the loading animation for SearchFragment's pull-to-refresh. When a refresh begins, it
 * starts the AnimationDrawable set as loadingView's background and stores it in the fragment. When
 * the refresh completes, it stops that drawable and clears any view animation. The reset, prepare
 * and position callbacks do nothing.
 */
package com.lorrono.baodiantvhd.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 搜索下拉刷新更新UI：开始刷新时播放加载动画，刷新完成后停止动画
 * 
 */
class SearchRefreshHandler implements PtrUIHandler {

	final SearchFragment fragment;
	final ImageView loadingView;

	SearchRefreshHandler(SearchFragment fragment, ImageView loadingView) {
		this.fragment = fragment;
		this.loadingView = loadingView;
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {

	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {

	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		if (fragment.loadingDrawable != null) {
			fragment.loadingDrawable.stop();
		}
		loadingView.clearAnimation();
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
			PtrIndicator ptrIndicator) {

	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		// A background that is not an AnimationDrawable leaves the stored drawable unchanged, and
		// nothing animates.
		if (loadingView.getBackground() instanceof AnimationDrawable) {
			fragment.loadingDrawable = (AnimationDrawable) loadingView
					.getBackground();
			fragment.loadingDrawable.start();
		}

	}
}
