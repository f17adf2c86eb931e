/*
 * Fills a ProfilePopup's follower and following counts from the count request's reply, which
 * JsonParser turns into a User. On an HTTP error both counts show "0", so FollowTask and
 * UnfollowTask can still read them as integers.
 */
package com.lorrono.baodiantvhd.userprofile;

import com.lorrono.baodiantvhd.json.entity.User;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.Logger;

class AttentionCountCallback implements AsyncHttpClient.HttpCallback {
	final ProfilePopup profile;
	
	AttentionCountCallback(ProfilePopup profile) {
		this.profile = profile;
	}
	
	@Override
	public void onSuccess(String result) {
		Logger.v("test", "关注人数接口 result = "+result);
		User user = JsonParser.parseAttentionUserCountJson(result);
		profile.followerText.setText(user.getFollowers_count());
		profile.followingText.setText(user.getFriends_count());
	}
	
	@Override
	public void onError(HttpError e) {
		profile.followerText.setText("0");
		profile.followingText.setText("0");
	}
}
