/*
 * Handles the server reply to an avatar upload for SettingFragment. When a user is logged in, it
 * reads the new avatar from the reply's user object and stores it on the shared
 * ApplicationContext.user. It then rewrites the local user record and asks the fragment to delete
 * the uploaded image at avatarPath; a JSON error skips every later step, so the file is kept.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.db.UserDao;
import com.lorrono.baodiantvhd.net.AsyncHttpClient.HttpCallback;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.util.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传头像回调
 * 
 */
class AvatarUploadCallback implements HttpCallback {

	final SettingFragment fragment;
	final String avatarPath;

	AvatarUploadCallback(SettingFragment fragment, String avatarPath) {
		this.fragment = fragment;
		this.avatarPath = avatarPath;
	}

	@Override
	public void onSuccess(String result) {
		Logger.v("test", "修改用户信息 result = " + result);
		if (ApplicationContext.user != null) {
			try {
				JSONObject obj = new JSONObject(result);
				JSONObject userInfo = obj.getJSONObject("user");
				String avatar = userInfo.getString("avatar");
				ApplicationContext.user.setUserImage(avatar);
				// The stored record is replaced by delete then insert, so the database holds the
				// updated in-memory user.
				UserDao.deleteUser();
				UserDao.insertUser(ApplicationContext.user);
				fragment.deleteFile(new File(avatarPath));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(HttpError error) {

	}
}
