/*
 * Toggles danmaku display from the player's switch button, using the view's tag as the on/off
 * state. The tag and icon flip first. The fragment and activity are told only when the danmaku
 * view's shown state differs from the new tag.
 */
package com.lorrono.baodiantvhd.fragment;

import android.util.Log;
import android.view.View;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.util.AppUtils;

class DanmuSwitchClickListener implements View.OnClickListener {
    final VideoPlayerFragment fragment;

    DanmuSwitchClickListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Until the danmaku view exists and is prepared, the tag is left unchanged and a toast
        // asks the user to wait.
        if (this.fragment.danmakuView == null || !this.fragment.danmakuView.isPrepared()) {
            AppUtils.showToastFromBottom("弹幕尚未加载成功, 请等待弹幕加载...");
            return;
        }
        // The view's tag must already be set to on or off before the first click, because it is
        // read with toString.
        Log.e("gettag()", view.getTag().toString());
        if ("on".equals(view.getTag().toString())) {
            this.fragment.danmuSwitchButton.setImageResource(R.drawable.icon_danmu_hide);
            view.setTag("off");
        } else {
            this.fragment.danmuSwitchButton.setImageResource(R.drawable.icon_danmu_show);
            view.setTag("on");
        }
        if ("on".equals(view.getTag().toString()) && !this.fragment.danmakuView.isShown()) {
            this.fragment.activity.updateDanmuSwitch(this.fragment.activity.REFERENCE_OBJECT_PLAYER, true);
            this.fragment.showDanmu();
        } else if ("off".equals(view.getTag().toString()) && this.fragment.danmakuView.isShown()) {
            this.fragment.activity.updateDanmuSwitch(this.fragment.activity.REFERENCE_OBJECT_PLAYER, false);
            this.fragment.hideDanmu();
        }
    }
}
