/*
 * Toggles the top danmaku setting. It inverts the fragment's topDanmuVisible flag, swaps the
 * toggle icon, passes the flag to setFTDanmakuVisibility on the default global config, and stores
 * it under isTopDanmuVisible.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;

import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;

class TopDanmuToggleListener implements View.OnClickListener {
    final VideoPlayerFragment videoPlayerFragment;
    final ImageView toggleIcon;

    TopDanmuToggleListener(VideoPlayerFragment videoPlayerFragment, ImageView toggleIcon) {
        this.videoPlayerFragment = videoPlayerFragment;
        this.toggleIcon = toggleIcon;
    }

    @Override
    public void onClick(View v) {
        if (videoPlayerFragment.topDanmuVisible) {
            videoPlayerFragment.topDanmuVisible = false;
        } else {
            videoPlayerFragment.topDanmuVisible = true;
        }

        if (videoPlayerFragment.topDanmuVisible) {
            // The normal image marks the visible state and the selected image marks the hidden
            // state.
            toggleIcon.setImageResource(R.drawable.danmu_setting_top_normal);
        } else {
            toggleIcon.setImageResource(R.drawable.danmu_setting_top_selected);
        }

        DanmakuGlobalConfig.DEFAULT.setFTDanmakuVisibility(videoPlayerFragment.topDanmuVisible);
        SharedPreferences.Editor editor = ApplicationContext.sharepre.edit();
        editor.putBoolean("isTopDanmuVisible", videoPlayerFragment.topDanmuVisible);
        // commit writes synchronously, so the choice is stored before the click handler returns.
        editor.commit();
    }
}
