/*
 * Runs a search for the ranking term in the middle cell of a row, at index rowIndex*3+1.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.View;

class SearchRankMiddleClickListener implements android.view.View.OnClickListener {

    final SearchRankAdapter adapter;
    final int rowIndex;

    SearchRankMiddleClickListener(SearchRankAdapter adapter, int rowIndex) {
        this.adapter = adapter;
        this.rowIndex = rowIndex;
    }

    public void onClick(View v) {
        adapter.fragment.loadSearchData(true, "" + adapter.items.get(rowIndex * 3 + 1), true);
    }

}
