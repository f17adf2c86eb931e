/*
 * Flips the visibility of right-to-left scrolling danmaku on each click. It then updates the
 * button icon, applies the value to the global danmaku config and saves it under
 * isR2lDanmuVisible.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;

import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;

class R2lDanmuToggleListener implements View.OnClickListener {
    final VideoPlayerFragment fragment;
    final ImageView imageView;

    R2lDanmuToggleListener(VideoPlayerFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor;
        // The state lives on the fragment in r2lDanmuVisible, and this listener only inverts it.
        if (this.fragment.r2lDanmuVisible) {
            this.fragment.r2lDanmuVisible = false;
        } else {
            this.fragment.r2lDanmuVisible = true;
        }
        // The normal scroll icon shows while these danmaku are visible, and the selected icon
        // shows while they are hidden.
        if (this.fragment.r2lDanmuVisible) {
            this.imageView.setImageResource(R.drawable.danmu_setting_scroll_normal);
        } else {
            this.imageView.setImageResource(R.drawable.danmu_setting_scroll_selected);
        }
        DanmakuGlobalConfig.DEFAULT.setR2LDanmakuVisibility(this.fragment.r2lDanmuVisible);
        editor = ApplicationContext.sharepre.edit();
        editor.putBoolean("isR2lDanmuVisible", this.fragment.r2lDanmuVisible);
        editor.commit();
    }
}
