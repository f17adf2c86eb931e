/*
 * Lets the user set how many danmaku may be on screen at once. The label follows the bar while
 * dragging, and the limit is applied to the global danmaku config and saved under textDanmuCount
 * only when the drag ends.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;

import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;

class DanmuCountSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPlayerFragment fragment;
    final TextView textView;

    DanmuCountSeekBarListener(VideoPlayerFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress values 0 and 150 are shown as words (自动 and 无限制), and every other value is
        // shown as its number.
        if (progress == 0) {
            this.textView.setText("自动");
        } else if (progress == 150) {
            this.textView.setText("无限制");
        } else {
            this.textView.setText("" + progress);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The stored count keeps the bar's value, but the config gets a mapped one: 0 becomes -1
        // and 150 becomes 0, while a value such as 40 is passed on unchanged.
        int progress = seekBar.getProgress();
        if (progress == 0) {
            DanmakuGlobalConfig.DEFAULT.setMaximumVisibleSizeInScreen(-1);
            this.fragment.textDanmuCount = 0;
        } else if (progress == 150) {
            DanmakuGlobalConfig.DEFAULT.setMaximumVisibleSizeInScreen(0);
            this.fragment.textDanmuCount = 150;
        } else {
            this.fragment.textDanmuCount = progress;
            DanmakuGlobalConfig.DEFAULT.setMaximumVisibleSizeInScreen(progress);
        }
        SharedPreferences.Editor editor = ApplicationContext.sharepre.edit();
        editor.putInt("textDanmuCount", this.fragment.textDanmuCount);
        editor.commit();
    }
}
