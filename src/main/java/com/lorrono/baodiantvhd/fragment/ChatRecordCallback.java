/*
 * Parses an HTTP reply of older chat messages, prepends them to the chat fragment's list and
 * repositions the list view. recordIndex -1, which ChatRoomInfoCallback passes on first load,
 * skips all repositioning and the empty-page toast. Other values come from scroll-triggered loads.
 * The tagged loading header is hidden both on success and on error, and a hidden header is what
 * lets ChatScrollListener start the next load.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import com.lorrono.baodiantvhd.json.entity.ChatMsg;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;

import java.util.ArrayList;

/**
 * 加载聊天记录回调
 */
class ChatRecordCallback implements AsyncHttpClient.HttpCallback {
    final ChatFragment fragment;
    final int recordIndex;

    ChatRecordCallback(ChatFragment f, int index) {
        fragment = f;
        recordIndex = index;
    }

    @Override
    public void onSuccess(String result) {
        Logger.v("LOAD_DATA_TAG", "getChatMsgRecord result = " + result);
        int position;
        ArrayList<ChatMsg> chatMsgs = JsonParser.parseChatRoomRecordJson(result);
        View headerView = fragment.chatListView.findViewWithTag("headerView");
        // A null or empty page moves a user-triggered load (recordIndex not -1) one row down,
        // offset by the first child's bottom; an empty page also says there are no more records.
        if (chatMsgs == null) {
            if (recordIndex != -1) {
                position = fragment.chatListView.getFirstVisiblePosition();
                fragment.chatListView.setSelectionFromTop(position + 1, fragment.chatListView.getChildAt(0).getBottom());
            }
        } else {
            if (chatMsgs.size() == 0) {
                if (recordIndex != -1) {
                    position = fragment.chatListView.getFirstVisiblePosition();
                    fragment.chatListView.setSelectionFromTop(position + 1, fragment.chatListView.getChildAt(0).getBottom());
                    AppUtils.showToastFromBottom("没有更多的聊天记录了...");
                }
            } else {
                // Inserting at 0 puts the older page ahead of the current messages. currentIndex
                // then takes the id of this page's first message, which ChatScrollListener passes
                // to the next loadMoreChatRecord.
                fragment.chatMsgs.addAll(0, chatMsgs);
                fragment.chatAdapter.setChatMsgs(fragment.chatMsgs);
                fragment.selectLast();
                fragment.currentIndex = chatMsgs.get(0).getId();
                // Example: with firstPosition 2 and a computeScroll result of 15, the selection
                // moves to row 18, offset by the first child's bottom.
                position = fragment.chatAdapter.computeScroll(chatMsgs);
                if (recordIndex != -1) {
                    int firstPosition = fragment.chatListView.getFirstVisiblePosition();
                    // At row 0 the offset comes from headerView's bottom instead of the first
                    // child's.
                    if (firstPosition == 0) {
                        fragment.chatListView.setSelectionFromTop(position + 1, headerView.getBottom());
                    } else {
                        fragment.chatListView.setSelectionFromTop(firstPosition + position + 1, fragment.chatListView.getChildAt(0).getBottom());
                    }
                }
            }
        }
        headerView.setVisibility(View.GONE);
    }

    @Override
    public void onError(HttpError error) {
        // An error only hides the header. The list and currentIndex stay unchanged, so a later
        // scroll requests from the same id again.
        View headerView = fragment.chatListView.findViewWithTag("headerView");
        headerView.setVisibility(View.GONE);
    }
}
