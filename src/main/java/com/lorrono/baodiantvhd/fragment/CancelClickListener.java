package com.lorrono.baodiantvhd.fragment;

import android.content.DialogInterface;

/**
 * Dialog button that only cancels the dialog, with no other effect.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final SettingFragment settingFragment;

    CancelClickListener(SettingFragment settingFragment1) {
        this.settingFragment = settingFragment1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
