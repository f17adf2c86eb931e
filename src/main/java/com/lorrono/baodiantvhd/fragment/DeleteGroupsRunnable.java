/*
 * Deletes every download group checked in an OfflineListFragment's adapter, then leaves edit mode
 * and refreshes the list. Because it changes views, it must run on the UI thread.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import com.lorrono.baodiantvhd.download.DownloadInfo;

class DeleteGroupsRunnable implements Runnable {
    final OfflineListFragment fragment;

    DeleteGroupsRunnable(OfflineListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // index counts the groups already removed. Each removal shifts later groups down one slot,
        // so the group first at position i now sits at i - index. With groups 1 and 3 checked,
        // group 1 goes first, and group 3 is then found at 2.
        int index = 0;
        // The loop bound is taken before any key is removed, and checkStates is read by original
        // positions.
        int j = fragment.listAdapter.checkStates.keySet().size();
        for (int i = 0; i < j; i++) {
            if (fragment.listAdapter.checkStates.get(i) != null && fragment.listAdapter.checkStates.get(i)) {
                if (fragment.listAdapter.serieIds.size() > 0) {
                    // Every DownloadInfo of the group is removed before the group's own entries
                    // are dropped.
                    for (int m = 0; m < fragment.listAdapter.getItemDownloadInfo(
                            i - index).size(); m++) {
                        DownloadInfo info = fragment.listAdapter
                                .getItemDownloadInfo(i - index).get(m);
                        fragment.listAdapter.removeDownloadInfo(info);
                    }
                    fragment.listAdapter.serieIds.remove(i - index);
                    fragment.listAdapter.serieMap.remove(i - index);
                    fragment.listAdapter.checkStates.remove(i - index);
                    index++;
                }
            }
        }

        fragment.listAdapter.configCheckMap(false);
        fragment.listAdapter.updateData();
        fragment.listAdapter.notifyDataSetChanged();
        fragment.editLayout.setVisibility(View.GONE);
        fragment.editMode = false;
        fragment.listAdapter.configCheckMap(false);
        fragment.handler.sendEmptyMessage(1);
    }
}
