/*
 * Loads older chat messages when the list is at its first row and scrolling has left the
 * finger-drag state. It also dismisses the adapter's popup on every scroll.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;

/**
 * 滚动历史消息的加载监听
 */
class ChatScrollListener implements AbsListView.OnScrollListener {
    final ChatFragment fragment;

    ChatScrollListener(ChatFragment f) {
        fragment = f;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        View headerView = fragment.chatListView.findViewWithTag("headerView");
        // The header's GONE state acts as the in-flight flag. The header stays visible until a
        // record callback hides it, so no second request starts in the meantime.
        if (fragment.chatListView.getFirstVisiblePosition() == 0 && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && headerView.getVisibility() == View.GONE) {
            headerView.setVisibility(View.VISIBLE);
            TextView footLoadMsgTV = (TextView) headerView.findViewById(R.id.footer_tip_tv);
            footLoadMsgTV.setClickable(false);
            View progressbar = headerView.findViewById(R.id.footer_bar);
            progressbar.setVisibility(View.VISIBLE);
            footLoadMsgTV.setText("正在加载更多聊天记录...");
            fragment.loadMoreChatRecord(fragment.currentIndex);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (fragment.chatAdapter != null) {
            fragment.chatAdapter.dismissPopupWindow();
        }
    }
}
