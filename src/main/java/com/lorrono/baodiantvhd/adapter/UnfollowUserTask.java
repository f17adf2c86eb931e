package com.lorrono.baodiantvhd.adapter;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.net.ApiClient;
import com.lorrono.baodiantvhd.util.AppUtils;

class UnfollowUserTask extends AsyncTask<Void, Void, String> {
    final UnfollowClickListener clickListener;

    UnfollowUserTask(UnfollowClickListener unfollowclicklistener) {
        super();
        clickListener = unfollowclicklistener;
    }

    protected String doInBackground(Void avoid[]) {
        return sendUnfollow(avoid);
    }

    protected void onPostExecute(String s) {
        onUnfollowResult(s);
    }

    /**
     * Runs on the background thread and keeps the network call off the UI thread.
     */
    protected String sendUnfollow(Void avoid[]) {
        return ApiClient.sendUnfollowUserData(clickListener.user.getUserId());
    }

    /**
     * Runs on the UI thread. Any non-empty response counts as success and removes the user from
     * the adapter's list.
     */
    protected void onUnfollowResult(String s) {
        if(s != null && !"".equals(s)) {
            clickListener.adapter.users.remove(clickListener.user);
            clickListener.adapter.notifyDataSetChanged();
            AppUtils.showToastFromThreeBottom("取消关注成功");
        }
    }
}
