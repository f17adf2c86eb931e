/*
 * Listens for the LOAD_ONLINE_USER broadcast and parses the chat room JSON carried in its
 * "serie_id" extra. It copies the room's moderators and id into OnlineUsersFragment, then asks the
 * fragment to load the online users.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrono.baodiantvhd.json.entity.ChatRoom;
import com.lorrono.baodiantvhd.util.GsonUtils;

/**
 * 接收加载在线用户的广播，解析其中的聊天室信息后加载在线用户
 * 
 */
class OnlineUsersReceiver extends BroadcastReceiver {

	final OnlineUsersFragment fragment;

	OnlineUsersReceiver(OnlineUsersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.lorrono.baodiantv.LOAD_ONLINE_USER")) {
			String chatRoomJson = intent.getStringExtra("serie_id");
			ChatRoom chatRoom = GsonUtils
					.fromJson(chatRoomJson, ChatRoom.class);
			// When the room is null, nothing is stored and no load starts.
			if (chatRoom != null) {
				fragment.moderators = chatRoom.getModeratorsList();
				fragment.page = chatRoom.getId();
				fragment.loadOnlineUsers();
			}
		}
	}
}
