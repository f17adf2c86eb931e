/*
 * Receives the Weibo user profile for a Sina login and reads whether the user is verified, along
 * with the verification reason. It then starts a SinaLoginTask with them, keeping the login fields
 * gathered by ThirdPartyUserInfoListener. Empty responses and Weibo exceptions are ignored.
 */
package com.lorrono.baodiantvhd.fragment;

import android.text.TextUtils;

import com.lorrono.baodiantvhd.util.Logger;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博用户信息监听
 * 
 */
class WeiboUserInfoListener implements RequestListener {

	final ThirdPartyUserInfoListener owner;
	final String screenName;
	final String platform;
	final String uid;
	final String accessToken;
	final String avatarUrl;
	final String pushId;

	WeiboUserInfoListener(ThirdPartyUserInfoListener owner,
			String screenName, String platform, String uid, String accessToken,
			String avatarUrl, String pushId) {
		this.owner = owner;
		this.screenName = screenName;
		this.platform = platform;
		this.uid = uid;
		this.accessToken = accessToken;
		this.avatarUrl = avatarUrl;
		this.pushId = pushId;
	}

	@Override
	public void onWeiboException(WeiboException e) {

	}

	@Override
	public void onComplete(String response) {
		if (!TextUtils.isEmpty(response)) {
			Logger.v("pull", "response = " + response);
			try {// 解析是否为认证用户及认证原因
				JSONObject obj = new JSONObject(response);
				boolean isVerified = obj.getBoolean("verified");
				String verified = "0";
				// The JSON boolean becomes the string flag "1" or "0"; for example, verified true
				// gives "1".
				if (isVerified)
					verified = "1";
				String verifiedReason = obj.getString("verified_reason");
				new SinaLoginTask(this, verified, verifiedReason).execute();

			} catch (JSONException e) {
				// A missing verified or verified_reason key throws JSONException, so no login task
				// starts.
				e.printStackTrace();
			}
		}
	}
}
