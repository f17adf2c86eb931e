package com.lorrono.baodiantvhd.adapter;

import android.view.View;

import com.lorrono.baodiantvhd.json.entity.User;

class UnfollowClickListener implements android.view.View.OnClickListener {
    final FollowUserAdapter adapter;
    final User user;

    UnfollowClickListener(FollowUserAdapter followuseradapter, User user1) {
        adapter = followuseradapter;
        user = user1;
    }

    /**
     * Each click starts a new task, so repeated taps send repeated unfollow requests.
     */
    public void onClick(View v) {
        (new UnfollowUserTask(this)).execute(new Void[0]);
    }
}
