/*
 * Shows a panel of QQ, WeChat and Sina login buttons and runs third-party login through the Umeng
 * social service. A click hides the panel, records the chosen platform in loginType and starts
 * OAuth. OauthResultListener then calls fetchPlatformInfo, and onLoginSuccess stores the parsed
 * user, identifies it to ZhugeSDK and broadcasts a login action. loginType is shared state: it has
 * to be set before the OAuth flow finishes, because saveUser copies it onto the new user.
 */
package com.lorrono.baodiantvhd.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.db.UserDao;
import com.lorrono.baodiantvhd.json.entity.User;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSharePanel implements View.OnClickListener {

	View container;

	private UMSocialService shareService;
	private View qqBtn;
	private View wxBtn;
	private View sinaBtn;
	SharedPreferences prefs;
	Activity activity;
	/**
	 * Set in onClick and read by saveUser; it keeps its previous value when a WeChat click is
	 * refused or the network check fails.
	 */
	String loginType = "";
	private final String qqType = "qq";
	private final String sinaType = "sina";
	private final String wxType = "wx";

	private IWXAPI wxApi;

	/**
	 * shareService is assigned before initViews because initSdks reads its config; the container
	 * has to hold all three login button ids, or setting their listeners fails.
	 */
	public LoginSharePanel(Activity activity, View container) {
		shareService = UMServiceFactory.getUMSocialService("com.lorrono.baodiantv");
		this.activity = activity;
		this.container = container;
		initViews();

	}

	/**
	 * initSdks runs before the click listeners are attached, so wxApi is already set when onClick
	 * asks whether WeChat is installed.
	 */
	void initViews() {
		initSdks();
		qqBtn = container.findViewById(R.id.login_qq_btn);
		wxBtn = container.findViewById(R.id.login_wx_btn);
		sinaBtn = container.findViewById(R.id.login_sina_btn);

		qqBtn.setOnClickListener(this);
		wxBtn.setOnClickListener(this);
		sinaBtn.setOnClickListener(this);
	}

	private void initSdks() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com");
		qqSsoHandler.addToSocialSDK();

		String wxAppId = "YOUR_WX_APP_ID";
		String wxAppSecret = "YOUR_WX_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(activity, wxAppId, wxAppSecret);
		wxApi = wxHandler.getWXApi();
		wxHandler.addToSocialSDK();

		shareService.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	@Override
	public void onClick(View v) {
		// The panel is hidden on every click, even when the WeChat or network check then stops the
		// login.
		dismiss();
		if (v.getId() == qqBtn.getId()) {
			loginType = qqType;
			startOauth(SHARE_MEDIA.QQ);
		} else if (v.getId() == wxBtn.getId()) {
			if (!wxApi.isWXAppInstalled()) {
				AppUtils.showToast("微信未安装");
			} else {
				loginType = wxType;
				startOauth(SHARE_MEDIA.WEIXIN);
			}
		} else if (v.getId() == sinaBtn.getId()) {
			loginType = sinaType;
			startOauth(SHARE_MEDIA.SINA);
		}
	}

	/**
	 * Without a network only a toast is shown and no OAuth request starts.
	 */
	private void startOauth(SHARE_MEDIA platform) {
		if (AppUtils.isNetworkAvailable()) {
			shareService.doOauthVerify(activity, platform, new OauthResultListener(this));
		} else {
			AppUtils.showToast("网络连接失败，请检查网络");
		}
	}

	/**
	 * Opens the "baodiantv_data" preferences and passes an editor for them, together with the
	 * platform, to PlatformInfoListener, which receives the result of getPlatformInfo.
	 */
	void fetchPlatformInfo(final SHARE_MEDIA platform) {
		prefs = ApplicationContext.mContext.getSharedPreferences("baodiantv_data", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		// 获取相关授权信息
		shareService.getPlatformInfo(activity, platform, new PlatformInfoListener(this,platform, editor));
	}
	
	

	final void onLoginSuccess(String result, String userImage,String userName) {
		// Order matters: saveUser sets the global user that identifyUser reads. A failed parse
		// sends no login broadcast.
		boolean saved = saveUser(result);
		identifyUser();
	
		if (saved)
			sendLoginBroadcast();
	}

	private void sendLoginBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.lorrono.baodiantv.loginSuccess");
		activity.sendBroadcast(intent);
	}

	/**
	 * Returns true only when parseUser produced a user. The stored user is deleted before the new
	 * one is inserted, and ApplicationContext.user is replaced only on success, so a failed parse
	 * leaves any earlier global user in place.
	 */
	private boolean saveUser(String result) {
		User user = parseUser(result);
		if (user != null) {
			user.setLoginType(loginType);
			UserDao.deleteUser();
			UserDao.insertUser(user);
			ApplicationContext.user = user;// 保存全局 用户对象
			Log.e("", "登录成功");
		}
		return user != null;
	}

	/**
	 * Returns null for null or empty input, and for JSON that lacks any required key, because
	 * getString and getJSONObject throw JSONException. The image URL comes from the nested path
	 * user_avatar.avatar.medium.url.
	 */
	private User parseUser(String result) {
		User user = null;
		if (result != null && !"".equals(result)) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(result);
				user = new User();
				user.setUserId(obj.getString("user_id"));
				user.setAccessToken(obj.getString("access_token"));
				user.setUserName(obj.getString("user_name"));
				JSONObject userAvatarJson = obj.getJSONObject("user_avatar");
				JSONObject avatarJson = userAvatarJson.getJSONObject("avatar");
				JSONObject mediumJson = avatarJson.getJSONObject("medium");
				user.setUserImage(mediumJson.getString("url"));
			} catch (JSONException e) {
				e.printStackTrace();
				user = null;
			}
		}
		return user;
	}

	/**
	 * Sends the current global user to ZhugeSDK, keyed by user id, with avatar, name, login type
	 * and id as properties. It does nothing when no user is set, and any exception is printed and
	 * ignored.
	 */
	private void identifyUser(){
		User user = ApplicationContext.user;
		if(user == null)
			return;
		JSONObject obj = new JSONObject();
		try {
			obj.put("avatar", user.getUserImage());
			obj.put("name", user.getUserName());
			obj.put("user_type", user.getLoginType());
			obj.put("user_id", user.getUserId());
			ZhugeSDK.getInstance().identify(activity.getApplicationContext(), user.getUserId(), obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * show and dismiss only switch between GONE and VISIBLE, so both leave an INVISIBLE container
	 * unchanged.
	 */
	public void show() {
		if (container != null && container.getVisibility() == View.GONE) {
			container.setVisibility(View.VISIBLE);
		}
	}

	public void dismiss() {
		if (container != null && container.getVisibility() == View.VISIBLE) {
			container.setVisibility(View.GONE);
		}
	}

}
