/*
 * Runs a search again for the history term at the bound position, read from the list at click
 * time.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.View;

class SearchHistoryItemClickListener implements android.view.View.OnClickListener{

    final SearchHistoryAdapter adapter;
    final int position;

    SearchHistoryItemClickListener(SearchHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        adapter.fragment.loadSearchData(true, adapter.history.get(position), true);
    }
}
