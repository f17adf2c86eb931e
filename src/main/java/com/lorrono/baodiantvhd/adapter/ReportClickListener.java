/*
 * Handles the report entry of a message's long-press popup. With a signed-in user and an available
 * network, it takes the message id and the sender's user id from chatMsgs at the popup's position,
 * starts a ReportTask, and then closes the popup.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.View;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.util.AppUtils;

class ReportClickListener implements View.OnClickListener {
    final ChatMsgAdapter.MessageLongClickListener longClickListener;

    ReportClickListener(ChatMsgAdapter.MessageLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(View view) {
        // Without a user the popup closes after the toast; without a network it stays open.
        if (ApplicationContext.user == null) {
            AppUtils.showToastFromBottom("请您登录后再来");
            longClickListener.adapter.dismissPopupWindow();
        } else if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastFromBottom("请检查网络");
        } else {
            // longClickListener.position is read at click time and must still index the same
            // message in chatMsgs.
            int id = longClickListener.adapter.chatMsgs.get(longClickListener.position).getId();
            String userId = longClickListener.adapter.chatMsgs.get(longClickListener.position).getUserId();
            new ReportTask(this, id, userId).execute();
            longClickListener.adapter.dismissPopupWindow();
        }
    }
}
