/*
 * Parses the online-user list reply with Gson and puts one entry per moderator known to
 * OnlineUsersFragment at the head of the list. It then hands the users to the fragment's adapter.
 * On an HTTP error the adapter is cleared and the message is logged.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.json.OnlineMemberList;
import com.lorrono.baodiantvhd.json.entity.Moderators;
import com.lorrono.baodiantvhd.json.entity.OnlineMember;
import com.lorrono.baodiantvhd.net.AsyncHttpClient.HttpCallback;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.util.GsonUtils;
import com.lorrono.baodiantvhd.util.Logger;

/**
 * HTTP请求在线用户列表接口回调
 * 
 */
class OnlineUsersCallback implements HttpCallback {

	final OnlineUsersFragment fragment;

	OnlineUsersCallback(OnlineUsersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(String result) {
		Logger.v("http", "请求在线用户的接口 result = " + result);
		OnlineMemberList onlineUsers = GsonUtils.fromJson(result,
				OnlineMemberList.class);
		// When parsing gives null, the adapter keeps its current list.
		if (onlineUsers != null) {
			if (fragment.moderators != null && fragment.moderators.size() > 0) {
				// Inserting at index i keeps the moderators in their original order ahead of the
				// fetched users; for example, two moderators take slots 0 and 1.
				for (int i = 0; i < fragment.moderators.size(); i++) {
					Moderators moderator = fragment.moderators.get(i);
					OnlineMember member = new OnlineMember();
					member.setName(moderator.getUserName());
					member.setAvatar(moderator.getUserAvatar());
					member.setRole("super");
					onlineUsers.add(i, member);
				}
			}
			if (!onlineUsers.isNull()) {
				fragment.adapter.setOnlineUsers(onlineUsers.getUsers());
			}
		}
	}

	@Override
	public void onError(HttpError error) {
		fragment.adapter.clear();
		Logger.e("http", "请求在线用户的接口出错：" + error.getMsg());
	}
}
