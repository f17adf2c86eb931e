/*
 * Applies a page of series results to CategoryTypeFragment and hides the loading layout on every
 * result; canReachAPI is not consulted. Page 1 replaces the adapter contents, or shows the no-data
 * view when the list is null or empty. Later pages append to the adapter, or show a retry message
 * in the list footer, which is found by its "footview" tag.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.net.AsyncDataLoader;

import java.util.ArrayList;

/**
 * 分类数据回调
 * 
 */
class CategoryTypeDataCallback implements AsyncDataLoader.SerieCallback {

	final CategoryTypeFragment fragment;

	CategoryTypeDataCallback(CategoryTypeFragment categoryTypeFragment) {
		this.fragment = categoryTypeFragment;
	}

	@Override
	public void dataBack(ArrayList<Serie> items, boolean canReachAPI) {
			fragment.loadLayout.setVisibility(View.GONE);
			if (fragment.page == 1) {
				if (items != null && items.size() != 0) {
					fragment.noDataView.setVisibility(View.GONE);
					fragment.listView.setVisibility(View.VISIBLE);
					fragment.seriesAdapter.setCategoryDetailInfo(items);
				} else {
					fragment.listView.setVisibility(View.GONE);
					fragment.noDataView.setVisibility(View.VISIBLE);
				}
			} else {
				// The footer is looked up by tag on each result, so later pages rely on it already
				// being attached to the list.
				View foot = fragment.listView.findViewWithTag("footview");
				if(items!=null && items.size()!=0){
					fragment.seriesAdapter.getCategoryDetailInfo().addAll(items);
					fragment.seriesAdapter.notifyDataSetChanged();
					foot.setVisibility(View.GONE);
				}else{
					foot.setVisibility(View.VISIBLE);
					((TextView)foot.findViewById(R.id.footer_tip_tv)).setText("加载失败,上滑重试");
					// A failed later page decrements page and is marked failed, so the next swipe
					// requests it again, e.g. page 4 fails and page returns to 3.
					--fragment.page;
					fragment.loadFailed = true;
				}
			}
	}
}
