/*
 * Sets the profile's follow check box from the server's follow-state reply for one viewed user. A
 * null or empty reply changes nothing. A missing key raises JSONException, which is printed and
 * leaves the box unchecked, as showAtLocation reset it. HTTP errors are only logged.
 */
package com.lorrono.baodiantvhd.userprofile;

import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class FollowStateCallback implements AsyncHttpClient.HttpCallback {
	final ProfilePopup profile;
	/**
	 * Key read from the reply; ProfilePopup passes the viewed user's id here.
	 */
	final String userId;
	
	FollowStateCallback(ProfilePopup profile, String userId) {
		this.profile = profile;
		this.userId = userId;
	}
	
	@Override
	public void onSuccess(String result) {
		Logger.v("test","用户是否关注接口 result = "+result);
		if(result!=null&&!"".equals(result)){
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				// The reply is a JSON object keyed by the viewed user's id, where "1" means
				// followed.
				String status = jsonObject.getString(userId);
				if(Integer.valueOf(status)==1){
					profile.followCheckBox.setChecked(true);
				}else{
					profile.followCheckBox.setChecked(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onError(HttpError e) {
		Logger.e("HttpError", "用户是否关注接口错误："+e.getMsg());
	}
}
