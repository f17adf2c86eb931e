/*
 * Resend button of the failed-message dialog. It sends the stored message's text and image again
 * through the fragment, removes the old entry from chatMsgs, passes the list back to the fragment,
 * redraws and closes the dialog.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.View;

class SendChatClickListener implements View.OnClickListener {
    final ChatMsgAdapter.SendAgainDialog dialog;

    SendChatClickListener(ChatMsgAdapter.SendAgainDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // An empty image url marks a text-only message, so an empty string is passed for the
        // image.
        if (dialog.adapter.chatMsgs.get(dialog.position).getChatImageUrl().equals("")) {
            dialog.adapter.fragment.sendChatMsg(dialog.adapter.chatMsgs.get(dialog.position).getChatContent(), "");
        } else {
            // the image url is resent without its first five characters
            dialog.adapter.fragment.sendChatMsg(dialog.adapter.chatMsgs.get(dialog.position).getChatContent(),
                    dialog.adapter.chatMsgs.get(dialog.position).getChatImageUrl().substring(5));
        }
        // Removal comes after every read of the entry. dialog.position is an int, so this removes
        // by index.
        dialog.adapter.chatMsgs.remove(dialog.position);
        dialog.adapter.fragment.setChatMsgList(dialog.adapter.chatMsgs);
        dialog.adapter.notifyDataSetChanged();
        dialog.adapter.dismissSendDialog();
    }
}
