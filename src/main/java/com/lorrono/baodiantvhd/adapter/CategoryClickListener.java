/*
 * Opens a category's detail page when its home-screen item is clicked, replacing whatever fills
 * the main content container. Items of type 6 do nothing; for others the tab highlight is moved to
 * the category first, then a back-stack fragment transaction is committed.
 */
package com.lorrono.baodiantvhd.adapter;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.fragment.CategoryDetailFragment;
import com.lorrono.baodiantvhd.json.entity.HomeItem;

class CategoryClickListener implements android.view.View.OnClickListener{
	final HomeItemAdapter parentAdapter;
	final HomeItem item;

	CategoryClickListener(HomeItemAdapter parentAdapter, HomeItem item) {
        this.parentAdapter = parentAdapter;
		this.item = item;
	}

	public void onClick(View v) {
		if(item.getType() == 6){
		    return;
		} else {
			this.parentAdapter.mainFragment.setTabBackground(item.getCategoryId());
			// Only the text before the first full-width colon becomes the title, so "A：B" shows as
			// "A"; a name without that colon is used whole.
			String[] nameParts = item.getCategoryName().split("：");
			CategoryDetailFragment categoryDetailFragment = CategoryDetailFragment.newInstance(item.getCategoryId(), nameParts[0]);
			FragmentTransaction fragmentTransaction = parentAdapter.activity.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.content, categoryDetailFragment);
			// The back-stack entry lets Back restore the previous fragment.
			fragmentTransaction.addToBackStack("MainFragment");
			fragmentTransaction.commit();
		}
	}
}
