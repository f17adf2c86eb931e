package com.lorrono.baodiantvhd.fragment;

import android.widget.CompoundButton;

import com.lorrono.baodiantvhd.R;

class DanmuSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final VideoPosterFragment fragment;

    DanmuSwitchListener(VideoPosterFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Relabels the barrage switch for its new state and passes that state to the activity as a
     * change on the poster side.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            fragment.barrageSwitch.setText(fragment.getResources().getString(R.string.text_danmu_on));
        } else {
            fragment.barrageSwitch.setText(fragment.getResources().getString(R.string.text_danmu_off));
        }
        fragment.activity.updateDanmuSwitch(fragment.activity.REFERENCE_OBJECT_POSTER, isChecked);
    }
}
