/*
 * Runs two startup checks for an activity. init first shows a dialog when AppUtils reports no
 * network, then asks UmengUpdateAgent to check for an app update whether or not the dialog
 * appeared. The dialog's positive button opens the Wi-Fi picker through WifiSettingsListener, and
 * its negative button uses CancelClickListener.
 */
package com.lorrono.baodiantvhd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.lorrono.baodiantvhd.util.AppUtils;
import com.umeng.update.UmengUpdateAgent;

public class NetworkUpdateChecker {

    Activity activity;

    public NetworkUpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        showNetworkDialog(activity);
        checkUpdate();
    }

    /**
     * 判断是否有网络连接，没有则提示开启网络
     * @param context
     */
    private void showNetworkDialog(Context context) {
        // No dialog is built while a network is available; the update check in init still runs
        // afterward.
        if(!AppUtils.isNetworkAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("没有可用的网络");
            builder.setMessage("现在开启GPRS或Wifi网络连接?");
            builder.setPositiveButton("OK", new WifiSettingsListener(this, context));
            builder.setNegativeButton("取消", new CancelClickListener(this));
            builder.show();
        }
    }

    private void checkUpdate() {
        UmengUpdateAgent.update(activity);
    }

}
