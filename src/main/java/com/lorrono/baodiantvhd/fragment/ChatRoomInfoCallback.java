/*
 * Takes the chat room list from the server and uses its first room to connect, load the first page
 * of history and cache the room as JSON. It then registers the room's moderators with the adapter
 * and with the avatar and id tables. An empty list or a failed request shows the no-data view
 * instead.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.GsonUtils;
import com.lorrono.baodiantvhd.util.Logger;

/**
 * 加载聊天室信息回调
 */
class ChatRoomInfoCallback implements AsyncHttpClient.HttpCallback {
    final ChatFragment fragment;

    ChatRoomInfoCallback(ChatFragment f) {
        fragment = f;
    }

    @Override
    public void onSuccess(String result) {
        Logger.v("LOAD_DATA_TAG", "请求聊天室的接口 result = " + result);
        fragment.chatRooms = JsonParser.parseChatRoomJson(result);
        if (fragment.chatRooms.size() > 0) {
            fragment.chatRoom = fragment.chatRooms.get(0);
            fragment.connectChatRoom();
            // Passing -1 makes the history callback skip repositioning and the no-more-records
            // toast.
            fragment.loadMoreChatRecord(-1);
            fragment.moderators = fragment.chatRoom.getModeratorsList();
            fragment.maxOnlineMembers = fragment.chatRoom.getLimit();
            // moderators and maxOnlineMembers are set before message 8 goes to the fragment's
            // handler.
            fragment.handler.sendEmptyMessage(8);
            fragment.cacheChatRoomJson(GsonUtils.toJson(fragment.chatRoom));
            if (fragment.moderators != null && fragment.moderators.size() > 0) {
                fragment.chatAdapter.setModerators(fragment.moderators);
                for (int index = 0; index < fragment.moderators.size(); index++) {
                    fragment.userAvatars.put(fragment.moderators.get(index).getUserId(), fragment.moderators.get(index).getUserAvatar());
                }
                for (int index = 0; index < fragment.moderators.size(); index++) {
                    fragment.userIds.add(fragment.moderators.get(index).getUserId());
                }
            }
            fragment.showModerators();
            // Clearing noDataShown stops ChatConnectivityReceiver from reloading the room on later
            // connectivity changes.
            fragment.noDataShown = false;
        } else {
            fragment.showNoData();
        }
    }

    @Override
    public void onError(HttpError error) {
        // A failed request shows the no-data view too, which marks the room for reload.
        fragment.showNoData();
    }
}
