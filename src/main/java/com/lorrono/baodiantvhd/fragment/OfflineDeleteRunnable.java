/*
 * Deletes each checked download of an OfflineFragment's adapter and rebuilds its check map. It
 * then leaves edit mode and shows the empty text when nothing remains.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import com.lorrono.baodiantvhd.download.DownloadInfo;

class OfflineDeleteRunnable implements Runnable {
    final OfflineFragment fragment;
    OfflineDeleteRunnable(OfflineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // index counts the items removed so far, so original position i maps to i - index in the
        // shrinking items list. With items 0 and 2 of four checked, item 0 is removed, and the old
        // item 2 is then at 1.
        int index = 0;
        int j = fragment.adapter.checkStates.keySet().size();
        for (int i = 0; i < j; i++) {
            if (fragment.adapter.checkStates.get(i) != null
                    && fragment.adapter.checkStates.get(i)) {
                if (fragment.adapter.items.size() > 0) {
                    DownloadInfo info = fragment.adapter.items
                            .get(i - index);
                    fragment.adapter.deleteDownload(info);
                    fragment.adapter.items.remove(i - index);
                    fragment.adapter.checkStates.remove(i);
                    index++;
                }
            }
        }
        // The map is rebuilt so keys 0 to size-1 match the new item positions, all unchecked.
        fragment.adapter.checkStates.clear();
        for (int i = 0; i < fragment.adapter.items.size(); i++) {
            fragment.adapter.checkStates.put(i, false);
        }

        fragment.adapter.notifyDataSetChanged();
        fragment.editButton.setText("编辑");
        fragment.editLayout.setVisibility(View.GONE);
        fragment.adapter.configCheckMap(false);
        fragment.setEditMode(false);
        fragment.handler.sendEmptyMessage(1);
        // The empty text appears only after the last item is gone.
        if (fragment.adapter.items.size() == 0) {
            fragment.noDataText.setVisibility(View.VISIBLE);
            fragment.noDataText.setText("暂无数据");
        }
    }
}
