/*
 * Opens the resend dialog for a chat message, using the view and list position captured when the
 * listener was made rather than the clicked view.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.View;

class SendDialogClickListener implements View.OnClickListener {
    final ChatMsgAdapter adapter;
    final int position;
    final View view;

    SendDialogClickListener(ChatMsgAdapter adapter, View view, int position) {
        this.adapter = adapter;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.showSendDialog(this.view, position);
    }
}
