/*
 * Handles the confirm button of the logout dialog by starting a LogoutTask, which reaches
 * SettingFragment through this listener's fragment field.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.DialogInterface;

/**
 * 退出登录点击确定按钮监听
 * 
 */
class LogoutConfirmListener implements DialogInterface.OnClickListener {

	final SettingFragment fragment;
	LogoutConfirmListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new LogoutTask(this).execute();
	}

}
