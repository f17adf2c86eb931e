/*
 * Drives the pull-to-refresh header image of WatchHistoryPopup. When a refresh begins, it starts
 * the image's background frame animation if that background is an AnimationDrawable, and stores it
 * in owner.refreshAnim. When the refresh completes, it stops that stored animation and clears any
 * view animation. The reset, prepare and position callbacks do nothing.
 */
package com.lorrono.baodiantvhd.view;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

class RefreshAnimHandler implements PtrUIHandler {

	WatchHistoryPopup owner;
	ImageView headerImage;

	RefreshAnimHandler(WatchHistoryPopup owner, ImageView headerImage) {
		this.owner = owner;
		this.headerImage = headerImage;
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {

	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {

	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		// refreshAnim stays null when the background was never an AnimationDrawable.
		if (owner.refreshAnim != null) {
			owner.refreshAnim.stop();
		}
		headerImage.clearAnimation();
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		Drawable background = headerImage.getBackground();
		if (background instanceof AnimationDrawable) {
			owner.refreshAnim = (AnimationDrawable) headerImage.getBackground();
			owner.refreshAnim.start();
		}
	}
}
