/*
 * Puts a non-empty suggestion list into SearchFragment's rank adapter and then resizes the rank
 * list to fit its children; a null or empty list leaves both unchanged.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.net.AsyncDataLoader;

import java.util.List;

/**
 * 搜索提示推荐词回调
 * 
 */
class SearchSuggestCallback implements AsyncDataLoader.SuggesterCallback{

	final SearchFragment fragment;
	SearchSuggestCallback(SearchFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onCallBack(List<String> suggests) {
		if(suggests!=null && suggests.size()!=0){
			fragment.rankAdapter.setData(suggests);
			fragment.setListViewHeightBasedOnChildren(fragment.rankList);
		}
	}

}
