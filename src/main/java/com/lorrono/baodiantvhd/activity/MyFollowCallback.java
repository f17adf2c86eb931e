/*
 * Receives the my-follow HTTP response, stores the parsed list in MyFollowActivity.users and loads
 * it into the adapter. The empty-data view appears only when that list is empty. Failed requests
 * are ignored.
 */
package com.lorrono.baodiantvhd.activity;

import android.view.View;

import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.Logger;

class MyFollowCallback implements AsyncHttpClient.HttpCallback {

    final MyFollowActivity activity;

    MyFollowCallback(MyFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(HttpError error) {

    }

    @Override
    public void onSuccess(String result) {
        Logger.v("http", "请求我关注的接口 result = " + result);

        activity.users = JsonParser.parseMyFollowJson(result);

        // A null list from the parser leaves the adapter and no-data view untouched, though the
        // field has been overwritten.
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
