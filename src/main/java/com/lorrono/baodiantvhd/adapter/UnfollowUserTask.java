/*
 * Sends an unfollow request for a user off the main thread, then updates the follow list on the
 * main thread. A non-empty response removes that user from the adapter's list, refreshes it and
 * shows a success toast. A null or empty response changes nothing.
 */
package com.lorrono.baodiantvhd.adapter;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.net.ApiClient;
import com.lorrono.baodiantvhd.util.AppUtils;

class UnfollowUserTask extends AsyncTask<Void, Void, String> {
    final UnfollowClickListener clickListener;

    UnfollowUserTask(UnfollowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected String doInBackground(Void... params) {
        return sendUnfollow(params);
    }

    protected void onPostExecute(String result) {
        onUnfollowResult(result);
    }

    protected String sendUnfollow(Void... params) {
        return ApiClient.sendUnfollowUserData(clickListener.user.getUserId());
    }

    protected void onUnfollowResult(String result) {
        if(result != null && !"".equals(result)) {
            // Removal is by object, so only the exact User bound to the tapped row is taken out of
            // the list.
            clickListener.adapter.users.remove(clickListener.user);
            clickListener.adapter.notifyDataSetChanged();
            AppUtils.showToastFromThreeBottom("取消关注成功");
        }
    }
}
