/*
 * Positive-button handler for the no-network dialog: it opens the system Wi-Fi picker with extras
 * that ask for a button bar labelled 完成 and 返回, with next enabled once connected.
 */
package com.lorrono.baodiantvhd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsListener implements DialogInterface.OnClickListener {

    final NetworkUpdateChecker checker;
    final Context context;

    WifiSettingsListener(NetworkUpdateChecker checker, Context context) {
        this.checker = checker;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        intent.putExtra("extra_prefs_show_button_bar", true);
        intent.putExtra("extra_prefs_set_next_text", "完成");
        intent.putExtra("extra_prefs_set_back_text", "返回");
        intent.putExtra("wifi_enable_next_on_connect", true);
        // Starting an activity this way relies on context being an Activity, as
        // NetworkUpdateChecker passes; a plain Context would need FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(intent);
    }
}
