/*
 * Cancel button handler for the resend dialog: it closes the dialog through the owning adapter and
 * shows a bottom toast, resending nothing.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.View;

import com.lorrono.baodiantvhd.util.AppUtils;

class CancelClickListener implements View.OnClickListener {
    final ChatMsgAdapter.SendAgainDialog dialog;

    CancelClickListener(ChatMsgAdapter.SendAgainDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.adapter.dismissSendDialog();
        AppUtils.showToastFromBottom("已取消");
    }
}
