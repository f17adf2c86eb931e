/*
 * Sends a follow request for one user in the background and updates the profile card on the main
 * thread.
 */
package com.lorrono.baodiantvhd.userprofile;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.net.ApiClient;
import com.lorrono.baodiantvhd.util.AppUtils;

class FollowTask extends AsyncTask<Void, Void, String> {
	final FollowClickListener clickListener;
	final String userId;
	
	FollowTask(FollowClickListener clickListener, String userId) {
		this.clickListener = clickListener;
		this.userId = userId;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return followInBackground(params);
	}
	
	protected String followInBackground(Void... params) {
		return ApiClient.sendFollowUserData(userId);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onFollowResult(result);
	}
	
	/**
	 * A non-null result counts as success: the box is checked and the follower text goes up by
	 * one, so "12" becomes "13", which needs the text to be an integer. A null result unchecks the
	 * box, undoing the tap.
	 */
	protected void onFollowResult(String result) {
		if (result != null) {
			AppUtils.showToastFromBottom("已关注");
			clickListener.profile.followCheckBox.setChecked(true);
			clickListener.profile.followerText.setText((Integer.valueOf(clickListener.profile.followerText.getText().toString()) + 1)+"");
		} else {
			clickListener.profile.followCheckBox.setChecked(false);
			AppUtils.showToastFromBottom("请检查网络");
		}
	}
}
