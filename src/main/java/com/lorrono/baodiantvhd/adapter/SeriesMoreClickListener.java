/*
 * Opens the popup dialog for a recommended series from its more button. The adapter's activity and
 * inflater are used, and the returned dialog is stored in the adapter's popupDialog field.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.View;

import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.util.PopupDialogManager;

class SeriesMoreClickListener implements View.OnClickListener{
    final RecommendVideoAdapter adapter;
    final Serie serie;

    SeriesMoreClickListener(RecommendVideoAdapter adapter, Serie serie)
    {
        this.adapter = adapter;
        this.serie = serie;
    }

    public void onClick(View v)
    {
        adapter.popupDialog = PopupDialogManager.getInstance().showPopupDialog(
                adapter.activity,
                serie,
                adapter.inflater,
                serie.getVideo()
        );
    }
}
