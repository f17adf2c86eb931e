/*
 * Starts a background unfollow request for the row's user each time the cancel button is tapped.
 * Repeated taps each start their own task.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.View;

import com.lorrono.baodiantvhd.json.entity.User;

class UnfollowClickListener implements View.OnClickListener {
    final FollowUserAdapter adapter;
    final User user;

    UnfollowClickListener(FollowUserAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    public void onClick(View v) {
        new UnfollowUserTask(this).execute();
    }
}
