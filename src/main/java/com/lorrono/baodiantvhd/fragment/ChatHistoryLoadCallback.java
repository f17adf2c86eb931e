/*
 * Puts a page of older chat messages from the data loader in front of the chat fragment's list and
 * keeps the list view anchored. recordIndex -1, which ChatRoomInfoCallback passes on first load,
 * skips all repositioning and the empty-page toast. Any other value comes from a scroll-triggered
 * load and moves the selection on every outcome. The tagged loading header is hidden on every
 * path.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import com.lorrono.baodiantvhd.json.entity.ChatMsg;
import com.lorrono.baodiantvhd.net.AsyncDataLoader;
import com.lorrono.baodiantvhd.util.AppUtils;

import java.util.ArrayList;

/**
 * 加载更多消息记录的回调
 */
class ChatHistoryLoadCallback implements AsyncDataLoader.ListCallback {
    final ChatFragment fragment;
    final int recordIndex;

    ChatHistoryLoadCallback(ChatFragment f, int index) {
        fragment = f;
        recordIndex = index;
    }

    @Override
    public void dataBack(ArrayList<?> list) {
        int position;
        View headerView = fragment.chatListView.findViewWithTag("headerView");
        // A null or empty page moves a user-triggered load (recordIndex not -1) one row down,
        // offset by the first child's bottom; an empty page also shows a toast.
        if (list == null) {
            if (recordIndex != -1) {
                position = fragment.chatListView.getFirstVisiblePosition();
                fragment.chatListView.setSelectionFromTop(position + 1, fragment.chatListView.getChildAt(0).getBottom());
            }
        } else {
            if (list.size() == 0) {
                if (recordIndex != -1) {
                    position = fragment.chatListView.getFirstVisiblePosition();
                    fragment.chatListView.setSelectionFromTop(position + 1, fragment.chatListView.getChildAt(0).getBottom());
                    AppUtils.showToastFromBottom("没有更多的聊天记录了...");
                }
            } else {
                // The page is prepended, and currentIndex takes the id of its first message;
                // ChatScrollListener passes that id to the next loadMoreChatRecord.
                fragment.chatMsgs.addAll(0, (ArrayList<ChatMsg>) list);
                fragment.chatAdapter.setChatMsgs(fragment.chatMsgs);
                fragment.selectLast();
                fragment.currentIndex = ((ChatMsg) list.get(0)).getId();
                // computeScroll's result for the new page is added to the first visible position.
                // For example, firstPosition 3 and a result of 10 select row 14 at the first
                // child's bottom.
                position = fragment.chatAdapter.computeScroll((ArrayList<ChatMsg>) list);
                if (recordIndex != -1) {
                    int firstPosition = fragment.chatListView.getFirstVisiblePosition();
                    // When the list is at row 0, the offset comes from headerView's bottom rather
                    // than the first child's.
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
}
