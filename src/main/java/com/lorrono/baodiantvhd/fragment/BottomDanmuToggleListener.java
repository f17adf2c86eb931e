/*
 * Flips the fragment's bottom-danmaku visibility on each click. It then updates the button icon,
 * applies the new value to the global danmaku config and saves it under the preference key
 * isBottomDanmuVisible.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;

import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;

class BottomDanmuToggleListener implements View.OnClickListener {
    final VideoPlayerFragment fragment;
    final ImageView imageView;

    BottomDanmuToggleListener(VideoPlayerFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor;
        // The state is kept on the fragment, not in this listener, and this block only inverts it.
        if (this.fragment.bottomDanmuVisible) {
            this.fragment.bottomDanmuVisible = false;
        } else {
            this.fragment.bottomDanmuVisible = true;
        }
        // The icons are inverted relative to the flag: the normal drawable shows while bottom
        // danmaku are visible and the selected drawable shows while they are hidden.
        if (this.fragment.bottomDanmuVisible) {
            this.imageView.setImageResource(R.drawable.danmu_setting_bottom_normal);
        } else {
            this.imageView.setImageResource(R.drawable.danmu_setting_bottom_selected);
        }
        DanmakuGlobalConfig.DEFAULT.setFBDanmakuVisibility(this.fragment.bottomDanmuVisible);
        editor = ApplicationContext.sharepre.edit();
        editor.putBoolean("isBottomDanmuVisible", this.fragment.bottomDanmuVisible);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }
}
