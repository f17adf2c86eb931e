/*
 * Click listener that keeps the HomeItemAdapter it belongs to; clicking changes no state.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.View;

class CategoryTagFourClickListener implements View.OnClickListener {
    final HomeItemAdapter adapter;

    CategoryTagFourClickListener(HomeItemAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
    }
}
