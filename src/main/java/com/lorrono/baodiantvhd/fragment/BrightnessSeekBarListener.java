/*
 * Drives screen brightness from the brightness seek bar and mirrors its position onto the
 * touch-gesture brightness bar.
 */
package com.lorrono.baodiantvhd.fragment;

import android.widget.SeekBar;

class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPlayerFragment fragment;

    BrightnessSeekBarListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The mirror bar gets the raw progress before the floor below is applied.
        this.fragment.touchBrightnessSeekBar.setProgress(progress);
        // The value passed on is floored at 25: a progress of 10 shows 10 on the mirror bar, but
        // setScreenBrightness receives 25.
        if (progress < 25) {
            progress = 25;
        }
        this.fragment.setScreenBrightness(progress);
    }
}
