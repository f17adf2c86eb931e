/*
 * Receives the Umeng OAuth callbacks started by LoginSharePanel.startOauth. Only onComplete acts:
 * a non-empty uid in the result bundle moves on to fetchPlatformInfo for the same platform, while
 * a missing or empty uid shows a short toast on the owner's activity. Start, error and cancel are
 * only logged.
 */
package com.lorrono.baodiantvhd.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class OauthResultListener implements SocializeListeners.UMAuthListener {
		LoginSharePanel owner;

		OauthResultListener(LoginSharePanel owner) {
			this.owner = owner;
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
			Log.e("login()-", "mController.doOauthVerify()---onStart()");
		}

		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) {
			Log.e("login()", "mController.doOauthVerify()---onError()");
			// 失败
		}

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA platform) {
			Log.e("login()", "mController.doOauthVerify()---onComplete()");
			// 授权成功
			String uid = value.getString("uid");
			if (!TextUtils.isEmpty(uid)) {
				// uid不为空，获取用户信息
				owner.fetchPlatformInfo(platform);
			} else {
				Toast.makeText(owner.activity, "授权失败...", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Log.e("login()", "mController.doOauthVerify()---onCancel()");
			// 取消
		}
	}
