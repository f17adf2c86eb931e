/*
 * Sends an unfollow request for one user in the background and updates the profile card on the
 * main thread.
 */
package com.lorrono.baodiantvhd.userprofile;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.net.ApiClient;
import com.lorrono.baodiantvhd.util.AppUtils;

class UnfollowTask extends AsyncTask<Void, Void, String> {
	final FollowClickListener clickListener;
	final String userId;
	
	UnfollowTask(FollowClickListener clickListener, String userId) {
		this.clickListener = clickListener;
		this.userId = userId;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return unfollowInBackground(params);
	}
	
	protected String unfollowInBackground(Void... params) {
		return ApiClient.sendUnfollowUserData(userId);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onUnfollowResult(result);
	}
	
	/**
	 * A non-null result counts as success: the box is unchecked and the follower text drops by one
	 * only while it is above zero, so "0" stays "0" and "5" becomes "4". The cast in the check
	 * requires getText to return a String. A null result re-checks the box, undoing the tap.
	 */
	protected void onUnfollowResult(String result) {
		if (result != null) {
			AppUtils.showToastFromBottom("取消关注");
			clickListener.profile.followCheckBox.setChecked(false);
			if (Integer.valueOf((String) clickListener.profile.followerText.getText()) > 0) {
				clickListener.profile.followerText.setText((Integer.valueOf(clickListener.profile.followerText.getText().toString()) - 1)+(""));
			}
		} else {
			clickListener.profile.followCheckBox.setChecked(true);
			AppUtils.showToastFromBottom("请检查网络");
		}
	}
}
