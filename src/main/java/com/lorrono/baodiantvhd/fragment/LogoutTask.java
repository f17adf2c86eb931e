/*
 * Sends the logout request for ApplicationContext.user off the main thread. Then, on the main
 * thread, it tells SettingFragment to log out locally and to send the logout broadcast.
 */
package com.lorrono.baodiantvhd.fragment;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.net.ApiClient;

/**
 * 退出登录异步任务
 * 
 */
class LogoutTask extends AsyncTask<Void, Void, String> {

	final LogoutConfirmListener parent;

	LogoutTask(LogoutConfirmListener parent) {
		this.parent = parent;
	}

	@Override
	protected String doInBackground(Void... params) {
		return requestLogout(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onLogoutResult(result);
	}

	protected String requestLogout(Void... params) {
		// Reads the id and token from ApplicationContext.user, so a user must be set when the task
		// runs.
		return ApiClient
				.logout(ApplicationContext.user.getUserId(), ApplicationContext.user.getAccessToken());
	}

	/**
	 * The server's reply is not inspected, so local logout and the broadcast follow whatever the
	 * request returned.
	 */
	protected void onLogoutResult(String result) {
		parent.fragment.logout();
		parent.fragment.sendLogoutBroadcast();
	}

}// END CLASS
