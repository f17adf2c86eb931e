/*
 * Saves the push-notification switch state through AppUtils on each change, storing true when
 * checked and false otherwise; the held fragment is not used.
 */
package com.lorrono.baodiantvhd.fragment;

import android.widget.CompoundButton;

import com.lorrono.baodiantvhd.util.AppUtils;

/**
 * 推送开关开启或关闭监听
 * 
 */
class SettingPushSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SettingFragment fragment;

	SettingPushSwitchListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			AppUtils.savePushState(true);
		} else {
			AppUtils.savePushState(false);
		}
	}

}// END CLASS
