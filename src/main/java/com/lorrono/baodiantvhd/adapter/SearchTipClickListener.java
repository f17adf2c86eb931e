/*
 * Runs the search for the tip at a fixed row position, reading the keyword from the adapter's
 * current list only when tapped.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.View;

class SearchTipClickListener implements View.OnClickListener{

	final SearchTipAdapter adapter;
	final int position;
	SearchTipClickListener(SearchTipAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		
		adapter.searchFragment.loadSearchData(true, adapter.keywords.get(position), true);
	}

	
}
