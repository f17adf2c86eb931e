package com.lorrono.baodiantvhd.adapter;

import android.view.View;

import com.lorrono.baodiantvhd.util.AppUtils;

class CancelClickListener implements View.OnClickListener {
    final ChatMsgAdapter.SendAgainDialog holder;

    CancelClickListener(ChatMsgAdapter.SendAgainDialog sendAgainDialog) {
        holder = sendAgainDialog;
    }

    @Override
    public void onClick(View view) {
        // Closes the resend dialog without sending and leaves the message in the list.
        holder.adapter.dismissSendDialog();
        AppUtils.showToastFromBottom("已取消");
    }
}
