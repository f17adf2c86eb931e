/*
 * Dialog button handler that starts a new ClearCacheTask on each click. The task clears the caches
 * in the background and then sets the fragment's cache size text to zero.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.DialogInterface;

class ClearCacheClickListener implements DialogInterface.OnClickListener {
    final SettingFragment settingFragment;

    ClearCacheClickListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new ClearCacheTask(this).execute();
    }
}
