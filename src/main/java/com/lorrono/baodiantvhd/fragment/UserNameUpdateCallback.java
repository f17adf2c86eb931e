/*
 * After the user-name update request succeeds, it copies the text now in SettingFragment's name
 * field into ApplicationContext.user and rewrites the stored user record. Errors are ignored.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.db.UserDao;
import com.lorrono.baodiantvhd.net.AsyncHttpClient.HttpCallback;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.util.Logger;

/**
 * 更新用户名回调
 * 
 */
class UserNameUpdateCallback implements HttpCallback {

	final SettingFragment fragment;

	UserNameUpdateCallback(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(String result) {
		Logger.v("test", "修改用户信息 result = " + result);
		if (ApplicationContext.user != null) {
			// The name is read from the edit box when the reply arrives, not taken from the
			// request, so that text is what gets saved.
			ApplicationContext.user.setUserName(fragment.userNameEdit.getText()
					.toString());
			UserDao.deleteUser();
			UserDao.insertUser(ApplicationContext.user);
		}
	}

	@Override
	public void onError(HttpError error) {

	}
}
