/*
 * Passes each change of the Wi-Fi download switch to SettingFragment.setWifiDownloadAllowed, true
 * when checked and false when not.
 */
package com.lorrono.baodiantvhd.fragment;

import android.widget.CompoundButton;

/**
 * 设置开关按钮监听
 * 
 */
class WifiDownloadSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SettingFragment fragment;
	WifiDownloadSwitchListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			fragment.setWifiDownloadAllowed(true);
		} else {
			fragment.setWifiDownloadAllowed(false);
		}
	}

}
