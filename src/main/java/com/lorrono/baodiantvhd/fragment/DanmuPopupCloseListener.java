/*
 * Closes the danmaku settings popup when it exists and is showing, and sets the settings button
 * back to its default icon. A click while the popup is null or hidden changes nothing.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import com.lorrono.baodiantvhd.R;

class DanmuPopupCloseListener implements View.OnClickListener {
    final VideoPlayerFragment videoPlayerFragment;

    DanmuPopupCloseListener(VideoPlayerFragment videoPlayerFragment) {
        this.videoPlayerFragment = videoPlayerFragment;
    }

    @Override
    public void onClick(View v) {
        if (videoPlayerFragment.danmuSettingPopup != null && videoPlayerFragment.danmuSettingPopup.isShowing()) {
            videoPlayerFragment.danmuSettingPopup.dismiss();
            videoPlayerFragment.danmuSettingButton.setImageResource(R.drawable.icon_danmu_setting);
        }

    }
}
