/*
 * Puts a non-empty search history list into SearchFragment's tip adapter; a null or empty list
 * leaves the current entries in place.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.net.AsyncDataLoader;

import java.util.List;

/**
 * 搜索历史记录回调
 * 
 */
class SearchTipCallback implements AsyncDataLoader.SuggesterCallback {

	final SearchFragment fragment;
	SearchTipCallback(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCallBack(List<String> histories) {
		if(histories!=null && histories.size()!=0){
			fragment.tipAdapter.setData(histories);
		}
	}

}
