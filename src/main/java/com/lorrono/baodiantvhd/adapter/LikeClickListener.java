package com.lorrono.baodiantvhd.adapter;

import android.view.View;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.json.entity.ChatMsg;
import com.lorrono.baodiantvhd.util.AppUtils;

/**
 * Like action in the long-press popup of a chat message.
 */
class LikeClickListener implements View.OnClickListener {
    final ChatMsgAdapter.MessageLongClickListener holder;

    LikeClickListener(ChatMsgAdapter.MessageLongClickListener messageLongClickListener) {
        holder = messageLongClickListener;
    }

    @Override
    public void onClick(View view) {
        // With no logged-in user the popup closes. With no network it stays open, so the user can
        // try again.
        if (ApplicationContext.user == null) {
            AppUtils.showToastFromBottom("请您登录后再来");
            holder.adapter.dismissPopupWindow();
        } else if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastFromBottom("请检查网络");
        } else {
            // holder.position is read at click time and must still index the same message in
            // chatMsgs.
            int id = ((ChatMsg) holder.adapter.chatMsgs.get(holder.position)).getId();
            int roomId = ((ChatMsg) holder.adapter.chatMsgs.get(holder.position)).getRoomId();
            new LikeTask(this, roomId, id).execute(new Void[0]);
            holder.adapter.dismissPopupWindow();
        }
    }
}
