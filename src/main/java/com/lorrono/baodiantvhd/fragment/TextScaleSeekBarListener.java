/*
 * Sets the danmaku text scale from a seek bar by dividing its progress by 100. The label follows
 * the bar while dragging, and the scale is applied and saved under textScaleSize when the drag
 * ends.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;

import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;

class TextScaleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPlayerFragment fragment;
    final TextView textView;

    TextScaleSeekBarListener(VideoPlayerFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float scale = progress / 100.0f;
        // The number is written first and then replaced by the 自动 label when the scale is 0; for
        // example, progress 120 shows 1.2.
        this.textView.setText("" + scale);
        if (scale == 0.0f) {
            this.textView.setText("自动");
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        float scale = seekBar.getProgress() / 100.0f;
        // A scale of zero is the auto choice: the config gets the fragment's danmuScaleCurrent,
        // but 0 is stored, so the saved value keeps the auto choice.
        if (scale == 0.0f) {
            DanmakuGlobalConfig.DEFAULT.setScaleTextSize(this.fragment.danmuScaleCurrent);
            this.fragment.textScaleSize = 0.0f;
        } else {
            this.fragment.textScaleSize = scale;
            DanmakuGlobalConfig.DEFAULT.setScaleTextSize(scale);
        }
        SharedPreferences.Editor editor = ApplicationContext.sharepre.edit();
        editor.putFloat("textScaleSize", this.fragment.textScaleSize);
        editor.commit();
    }
}
