/*
 * Applies search results to SearchFragment. If the API was reachable, it fills the result adapter
 * for the first page or appends a later page, then hides the loading view. If the API was not
 * reachable, the empty state is shown. An empty first page also shows the empty state, and an
 * empty later page shows a retry message in the list footer.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.net.AsyncDataLoader;
import com.lorrono.baodiantvhd.util.Logger;

import java.util.ArrayList;

/**
 * 搜索数据回调
 * 
 */
class SearchDataCallback implements AsyncDataLoader.SerieCallback {

	final SearchFragment fragment;

	SearchDataCallback(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void dataBack(ArrayList<Serie> items, boolean canReachAPI) {
		// The flag is cleared first, so it is reset on every outcome, including an unreachable
		// API.
		fragment.loading = false;
		if (canReachAPI) {
			if (fragment.pageNo == 1) {// 初始加载
				if (items != null && items.size() != 0) {
					Logger.i("databack", items.size() + "");
					fragment.resultAdapter.setCategoryDetailInfo(items);
					SearchFragment.updateViewState(fragment, 2);
				} else {// 搜索关键词对应内容为空，显示缺省页面
					fragment.showEmptyState();
				}
			} else {// 滑动加载
				View foot = fragment.resultList.findViewWithTag("footview");
				if (items != null && items.size() != 0) {
					foot.setVisibility(View.INVISIBLE);
					Logger.i("loadmore back ", items.size() + "");
					fragment.resultAdapter.getCategoryDetailInfo().addAll(items);
					fragment.resultAdapter.notifyDataSetChanged();
				} else {
					foot.setVisibility(View.VISIBLE);
					((TextView) foot.findViewById(R.id.footer_tip_tv))
							.setText("加载失败,上滑重试");
					// Rolls the page back and marks it failed so the next swipe retries it, e.g. a
					// failed page 3 leaves pageNo at 2.
					--fragment.pageNo;
					fragment.loadFailed = true;
				}
			}
			fragment.hideLoading();
		} else {
			fragment.showEmptyState();
		}

	}
}
