/*
 * Settles pending chat messages after a send request and then hands the list back to the adapter.
 * All status-1 messages are updated together, so one reply settles every message pending at that
 * moment, not only the one this callback sent.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;

/**
 * 聊天消息发送结果回调
 */
class ChatSendCallback implements AsyncHttpClient.HttpCallback {
    final ChatFragment fragment;
    final String imagePath;

    ChatSendCallback(ChatFragment f, String imagePath) {
        fragment = f;
        this.imagePath = imagePath;
    }

    @Override
    public void onSuccess(String result) {
        Logger.v("test", "sendChatMsg result = " + result);
        // A non-null result marks every message still at status 1 as 2 and passes imagePath to
        // deleteFile; a null result marks them 3.
        if (result != null) {//发送成功
            for (int index = 0; index < fragment.chatMsgs.size(); index++) {
                if (fragment.chatMsgs.get(index).getStatus() == 1) {
                    fragment.chatMsgs.get(index).setStatus(2);
                }
            }
            fragment.chatAdapter.setChatMsgs(fragment.chatMsgs);
            // imagePath is deleted only after a non-null reply, so a failed send keeps the file.
            AppUtils.deleteFile(imagePath);
        } else {
            for (int index = 0; index < fragment.chatMsgs.size(); index++) {
                if (fragment.chatMsgs.get(index).getStatus() == 1) {
                    fragment.chatMsgs.get(index).setStatus(3);
                }
            }
            fragment.chatAdapter.setChatMsgs(fragment.chatMsgs);
        }
    }

    @Override
    public void onError(HttpError error) {
        // The error path makes the same status 1 to 3 change as a null reply and leaves imagePath
        // in place.
        Logger.v("test", "sendChatMsg error = " + error.getErrorCode() + error.getMsg());
        for (int index = 0; index < fragment.chatMsgs.size(); index++) {
            if (fragment.chatMsgs.get(index).getStatus() == 1) {
                fragment.chatMsgs.get(index).setStatus(3);
            }
        }
        fragment.chatAdapter.setChatMsgs(fragment.chatMsgs);
    }
}
