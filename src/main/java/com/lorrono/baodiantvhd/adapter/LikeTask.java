/*
 * Sends a chat like off the main thread by calling sendChatLike on the adapter, reached through
 * the click listener, with the room id and message id captured at click time.
 */
package com.lorrono.baodiantvhd.adapter;

import android.os.AsyncTask;

class LikeTask extends AsyncTask<Void, Void, String> {
    final LikeClickListener listener;
    final int roomId;
    final int id;

    LikeTask(LikeClickListener listener, int roomId, int id) {
        this.listener = listener;
        this.roomId = roomId;
        this.id = id;
    }

    protected String sendLike(Void... params) {
        listener.longClickListener.adapter.sendChatLike(roomId, id);
        return null;
    }

    @Override
    protected String doInBackground(Void... params) {
        return sendLike(params);
    }
}
