package com.lorrono.baodiantvhd.fragment;

import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPlayerFragment fragment;

    VolumeSeekBarListener(VideoPlayerFragment fragment) {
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
        // Progress is used directly as the volume index, so the bar's max must match that
        // stream's max.
        this.fragment.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        // Keeps the touch-gesture volume bar in step with this one.
        this.fragment.touchVolumeSeekBar.setProgress(progress);
    }
}
