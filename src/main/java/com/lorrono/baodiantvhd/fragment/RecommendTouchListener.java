/*
 * Touch listener for RecommendFragment views that reloads the recommendations when a touch lifts
 * on the load-failure view.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * 推荐页View的触摸事件
 * 
 */
class RecommendTouchListener implements View.OnTouchListener {

	final RecommendFragment fragment;

	RecommendTouchListener(RecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// 点击加载失败的View时重新加载
			if (v.getId() == fragment.loadFailView.getId()) {
				fragment.loadRecommendData(true);
			}
			break;

		}
		// Returning true consumes every event, including down and move, so the view's own touch
		// handling does not run.
		return true;
	}
}
