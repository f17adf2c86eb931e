/*
 * Pull-to-refresh handler for SearchFragment. It reruns the search with the trimmed search-box
 * text, and allows a pull only when the content can be pulled down.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 搜索下拉刷新监听类
 * 
 */
class SearchRefreshListener implements PtrHandler {

	final SearchFragment fragment;
	SearchRefreshListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		fragment.loadSearchData(true, fragment.searchEdit.getText().toString().trim(),true);
		// Completion is signalled as soon as the search call returns.
		fragment.ptrFrame.refreshComplete();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout layout, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(layout, content, header);
	}

}
