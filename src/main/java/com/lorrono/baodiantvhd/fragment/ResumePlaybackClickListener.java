/*
 * Resumes playback from the mobile-network tip. It hides the tip, shows the center play button and
 * plays the video of the fragment, which it reaches through the receiver that installed this
 * listener.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

class ResumePlaybackClickListener implements View.OnClickListener {
    final NetworkChangeReceiver receiver;

    ResumePlaybackClickListener(NetworkChangeReceiver networkChangeReceiver) {
        this.receiver = networkChangeReceiver;
    }

    @Override
    public void onClick(View v) {
        this.receiver.fragment.mobileConnectTipLayout.setVisibility(View.GONE);
        this.receiver.fragment.centerPlayButton.setVisibility(View.VISIBLE);
        this.receiver.fragment.playVideo();
    }
}
