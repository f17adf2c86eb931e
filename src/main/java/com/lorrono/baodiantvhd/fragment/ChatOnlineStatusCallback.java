/*
 * Handles the reply of an online-status request for one moderator and writes the result into the
 * given TextView. userId picks the key in the JSON reply and moderatorIndex picks the name from
 * the fragment's moderators list, so both must refer to the same moderator. Errors leave the view
 * untouched.
 */
package com.lorrono.baodiantvhd.fragment;

import android.widget.TextView;

import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人在线状态查询回调
 */
class ChatOnlineStatusCallback implements AsyncHttpClient.HttpCallback {
    final ChatFragment fragment;
    final int userId;
    final TextView statusView;
    final int moderatorIndex;

    ChatOnlineStatusCallback(ChatFragment f, int userId, TextView view, int modIndex) {
        fragment = f;
        this.userId = userId;
        statusView = view;
        moderatorIndex = modIndex;
    }

    /**
     * Tags one moderator's name as online or offline. The reply is a JSON object keyed by the user id
     * as text; 1 means online, any other value offline.
     */
    @Override
    public void onSuccess(String result) {
        Logger.v("LOAD_DATA_TAG", "用户是否在线接口 result = " + result);
        if (result != null) {
            try {
                // A null or empty body leaves the view as it was. A reply without the key, or with
                // a non-integer value, makes getInt throw JSONException, which is only logged.
                if (!"".equals(result)) {
                    JSONObject obj = new JSONObject(result);
                    int onlineStatus = obj.getInt(String.valueOf(userId));
                    if (onlineStatus == 1) {
                        statusView.setText(fragment.moderators.get(moderatorIndex).getUserName() + "[在线]  ");
                    } else {
                        statusView.setText(fragment.moderators.get(moderatorIndex).getUserName() + "[离线]  ");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(HttpError error) { }
}
