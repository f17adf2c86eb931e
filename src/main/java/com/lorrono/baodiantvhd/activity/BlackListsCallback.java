/*
 * Receives the block-list HTTP response, parses it into the activity's users list and hands that
 * list to the activity's adapter. It shows the empty-data view only when the parsed list has no
 * entries. Errors leave the screen as it was.
 */
package com.lorrono.baodiantvhd.activity;

import android.view.View;

import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.Logger;

class BlackListsCallback implements AsyncHttpClient.HttpCallback {

    final BlackListsActivity activity;

    BlackListsCallback(BlackListsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(HttpError error) {

    }

    @Override
    public void onSuccess(String result) {
        Logger.v("http", "请求屏蔽列表的接口 result = " + result);

        activity.users = JsonParser.parseBlackListsJson(result);

        // A null parse result skips both the adapter and the empty view, even though users has
        // already been overwritten with null.
        if (null != activity.users) {
            activity.adapter.setInfos(activity.users);
            if (activity.users.size() == 0) {
                activity.noDataView.setVisibility(View.VISIBLE);
            } else {
                activity.noDataView.setVisibility(View.GONE);
            }
        }

    }

}
