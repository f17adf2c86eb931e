/*
 * Handles the result of a third-party login authorization for SettingFragment. A non-empty uid in
 * the returned bundle leads to fetching the platform's user info; otherwise a short failure toast
 * is shown. The error, cancel and start callbacks do nothing.
 */
package com.lorrono.baodiantvhd.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

/**
 * 第三方登录授权监听类，授权成功后获取平台用户信息
 * 
 */
class ThirdPartyAuthListener implements SocializeListeners.UMAuthListener {

	final SettingFragment fragment;
	ThirdPartyAuthListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete(Bundle value, SHARE_MEDIA platform) {// uid不为空时视为授权成功
		// TextUtils.isEmpty treats a missing uid, which is null, the same as an empty one.
		if (!TextUtils.isEmpty(value.getString("uid"))) {
			fragment.fetchPlatformInfo(platform);
		} else {
			Toast.makeText(ApplicationContext.mContext, "授权失败...", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform) {

	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {

	}

	@Override
	public void onStart(SHARE_MEDIA platform) {

	}
}
