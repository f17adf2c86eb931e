package com.lorrono.baodiantvhd.adapter;

import android.view.View;

/**
 * Clicks are accepted and ignored; onClick does nothing.
 */
class CategoryTagThreeClickListener implements View.OnClickListener {
    final HomeItemAdapter adapter;

    CategoryTagThreeClickListener(HomeItemAdapter homeitemadapter)
    {
        adapter = homeitemadapter;
    }

    public void onClick(View v) {
    }
}
