/*
 * Sets the danmaku stroke width from a seek bar by dividing its progress by 100. The label follows
 * the bar while dragging. When the drag ends, the width is applied through setDanmakuStyle with
 * style 2 and saved under textStrokeSize.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;

import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;

class TextStrokeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPlayerFragment fragment;
    final TextView textView;

    TextStrokeSeekBarListener(VideoPlayerFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float strokeWidth = progress / 100.0f;
        // For example, progress 250 shows 2.5, while progress 0 is overwritten with the 自动 label.
        this.textView.setText("" + strokeWidth);
        if (strokeWidth == 0.0f) {
            this.textView.setText("自动");
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        float strokeWidth = seekBar.getProgress() / 100.0f;
        // For zero, the config gets width 3.0 but 0 is stored, so the saved value keeps the auto
        // choice.
        if (strokeWidth == 0.0f) {
            DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3.0f);
            this.fragment.textStrokeSize = 0.0f;
        } else {
            this.fragment.textStrokeSize = strokeWidth;
            DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, strokeWidth);
        }
        SharedPreferences.Editor editor = ApplicationContext.sharepre.edit();
        editor.putFloat("textStrokeSize", this.fragment.textStrokeSize);
        editor.commit();
    }
}
