/*
 * Runs a search for the ranking term in the left cell of a row, at index rowIndex*3.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.View;

class SearchRankLeftClickListener implements View.OnClickListener {

    final SearchRankAdapter adapter;
    final int rowIndex;

    SearchRankLeftClickListener(SearchRankAdapter adapter, int rowIndex) {
        this.adapter = adapter;
        this.rowIndex = rowIndex;
    }

    public void onClick(View v) {
        adapter.fragment.loadSearchData(true, "" + adapter.items.get(rowIndex * 3), true);
    }
}
