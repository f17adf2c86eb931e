/*
 * When the danmaku setting popup closes, restores the setting button's icon and clears the
 * fragment's popup reference.
 */
package com.lorrono.baodiantvhd.fragment;

import android.widget.PopupWindow;

import com.lorrono.baodiantvhd.R;

class DanmuSettingDismissListener implements PopupWindow.OnDismissListener {
    final VideoPlayerFragment fragment;

    DanmuSettingDismissListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        this.fragment.danmuSettingButton.setImageResource(R.drawable.icon_danmu_setting);
        // Nulling the field drops the fragment's hold on the closed popup.
        this.fragment.danmuSettingPopup = null;
    }
}
