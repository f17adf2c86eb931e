/*
 * Reacts to the outcome of an update check. Status 0 opens the update dialog for the returned
 * response. Statuses 1, 2 and 3 show short toasts: the app is already current, there is no Wi-Fi
 * and updates run only on Wi-Fi, or the check timed out. Any other status falls through the switch
 * and shows nothing.
 */
package com.lorrono.baodiantvhd.fragment;

import android.widget.Toast;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class AppUpdateListener implements UmengUpdateListener {
    final SettingFragment settingFragment;

    AppUpdateListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
        switch (updateStatus) {
            case 0:
                UmengUpdateAgent.showUpdateDialog(ApplicationContext.mContext, updateResponse);
                break;
            case 1:
                Toast.makeText(ApplicationContext.mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(ApplicationContext.mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(ApplicationContext.mContext, "超时", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
