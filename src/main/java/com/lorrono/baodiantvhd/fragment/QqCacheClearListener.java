/*
 * When the socialize client operation completes, it fetches the QQ SSO handler from
 * SettingFragment's controller config and clears its local QQ cache. The start callback does
 * nothing.
 */
package com.lorrono.baodiantvhd.fragment;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMQQSsoHandler;

/**
 * 操作完成后清除QQ本地缓存的监听
 * 
 */
class QqCacheClearListener implements SocializeListeners.SocializeClientListener {

	final SettingFragment fragment;
	QqCacheClearListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onComplete(int status, SocializeEntity entity) {
		UMQQSsoHandler ssoHandler = (UMQQSsoHandler) fragment.mController
				.getConfig().getSsoHandler(5658);
		// If no handler is registered under that key, nothing is cleared.
		if (ssoHandler != null) {
			ssoHandler.cleanQQCache();
		}
	}

}//END CLASS
