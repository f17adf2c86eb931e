/*
 * Dialog button handler that only cancels the dialog it was clicked in; it is bound to a settings
 * fragment when it is built.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SettingFragment settingFragment;

    CancelClickListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
