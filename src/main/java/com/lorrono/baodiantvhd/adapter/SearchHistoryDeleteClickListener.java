/*
 * Deletes one search-history term when its delete button is tapped, refreshes the list and has the
 * fragment save the shortened history.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.View;

class SearchHistoryDeleteClickListener implements android.view.View.OnClickListener{

    final SearchHistoryAdapter adapter;
    final int position;

    SearchHistoryDeleteClickListener(SearchHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        // Removal is by value, so when a term appears twice the first equal entry is the one
        // removed.
        adapter.history.remove(adapter.history.get(position));
        adapter.notifyDataSetChanged();
        adapter.fragment.saveSearchHistory(adapter.history);
    }
}
