/*
 * Maps the speed seek bar's progress to a danmaku scroll-speed factor by dividing it by 100. The
 * label follows the bar during a drag, and the factor is applied and saved under textDanmuSpeed
 * when the drag ends.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;

import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;

class DanmuSpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPlayerFragment fragment;
    final TextView textView;

    DanmuSpeedSeekBarListener(VideoPlayerFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 150 gives 1.5 and is shown as 1.5, while progress 0 gives 0 and
        // shows the 自动 label.
        float speed = progress / 100.0f;
        if (speed == 0.0f) {
            this.textView.setText("自动");
        } else {
            this.textView.setText("" + speed);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        float speed = seekBar.getProgress() / 100.0f;
        // A speed of zero is the auto choice: the config gets factor 1.0, but 0 is what is stored,
        // so the saved value still records auto.
        if (speed == 0.0f) {
            DanmakuGlobalConfig.DEFAULT.setScrollSpeedFactor(1.0f);
            this.fragment.textDanmuSpeed = 0.0f;
        } else {
            DanmakuGlobalConfig.DEFAULT.setScrollSpeedFactor(speed);
            this.fragment.textDanmuSpeed = speed;
        }
        SharedPreferences.Editor editor = ApplicationContext.sharepre.edit();
        editor.putFloat("textDanmuSpeed", this.fragment.textDanmuSpeed);
        editor.commit();
    }
}
