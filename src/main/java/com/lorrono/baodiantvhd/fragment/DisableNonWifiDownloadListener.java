/*
 * Dialog button handler that turns off downloading over non-Wi-Fi networks by storing false under
 * allow_non_wifi_download, then cancels the dialog.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class DisableNonWifiDownloadListener implements DialogInterface.OnClickListener {
    final VideoDownloadFragment videoDownloadFragment;
    final SharedPreferences preferences;

    DisableNonWifiDownloadListener(VideoDownloadFragment videoDownloadFragment, SharedPreferences preferences) {
        this.videoDownloadFragment = videoDownloadFragment;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // commit writes the change synchronously, so the preference is stored before the dialog is
        // cancelled.
        this.preferences.edit().putBoolean("allow_non_wifi_download", false).commit();
        dialog.cancel();
    }
}
