/*
 * Handles a released pull on WatchHistoryPopup's list by forcing a reload from page 1. Pulling is
 * allowed only when PtrDefaultHandler finds the content at its top.
 */
package com.lorrono.baodiantvhd.view;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class RefreshBeginHandler implements PtrHandler {

	WatchHistoryPopup owner;

	RefreshBeginHandler(WatchHistoryPopup owner) {
		this.owner = owner;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		owner.loadHistoryData(false, false, true);
		// refreshComplete is called as soon as loadHistoryData returns, not from
		// HistoryDataCallback, so the header closes without waiting for the result.
		owner.ptrFrame.refreshComplete();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}
}
