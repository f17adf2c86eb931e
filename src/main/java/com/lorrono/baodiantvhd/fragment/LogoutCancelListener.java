/*
 * Handles the cancel button of the logout dialog by cancelling the dialog; the held
 * SettingFragment is not used.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.DialogInterface;

/**
 * 退出登录点击取消按钮监听
 * 
 */
class LogoutCancelListener implements DialogInterface.OnClickListener {

	final SettingFragment fragment;
	LogoutCancelListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
