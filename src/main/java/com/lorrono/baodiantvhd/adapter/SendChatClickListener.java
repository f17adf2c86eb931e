package com.lorrono.baodiantvhd.adapter;

import android.view.View;

import com.lorrono.baodiantvhd.json.entity.ChatMsg;

class SendChatClickListener implements View.OnClickListener {
    final ChatMsgAdapter.SendAgainDialog holder;

    SendChatClickListener(ChatMsgAdapter.SendAgainDialog sendAgainDialog) {
        holder = sendAgainDialog;
    }

    @Override
    public void onClick(View view) {
        // An empty image url means a text-only message. getChatImageUrl must not return null here.
        if (((ChatMsg) holder.adapter.chatMsgs.get(holder.position)).getChatImageUrl().equals("")) {
            holder.adapter.fragment.sendChatMsg(((ChatMsg) holder.adapter.chatMsgs.get(holder.position)).getChatContent(), "");
        } else {
            // the image url is resent without its first five characters
            holder.adapter.fragment.sendChatMsg(((ChatMsg) holder.adapter.chatMsgs.get(holder.position)).getChatContent(),
                    ((ChatMsg) holder.adapter.chatMsgs.get(holder.position)).getChatImageUrl().substring(5));
        }
        // The resent row is dropped from the list. The fragment then gets the updated list and the
        // view is redrawn before the dialog closes.
        holder.adapter.chatMsgs.remove(holder.position);
        holder.adapter.fragment.setChatMsgList(holder.adapter.chatMsgs);
        holder.adapter.notifyDataSetChanged();
        holder.adapter.dismissSendDialog();
    }
}
