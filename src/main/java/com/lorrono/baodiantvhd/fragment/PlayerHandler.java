package com.lorrono.baodiantvhd.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lorrono.baodiantvhd.util.Logger;

/**
 * The player's message handler on the main looper. 1002 prepared, 1004 play URL step finished,
 * 1005 no danmaku, 1006 danmaku prepared, 1007 hide the controls, 1008 network speed tick, 1009
 * slow network tip, 1011 danmaku hidden by the saved setting.
 */
class PlayerHandler extends Handler {
    final VideoPlayerFragment fragment;

    PlayerHandler(VideoPlayerFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (fragment.destroyed) {
            return;
        }
        switch (msg.what) {
            case 1002:
                fragment.onVideoPrepared();
                break;
            case 1004:
                fragment.updateFormatViews();
                break;
            case 1005:
                Logger.d("LOAD_DATA_TAG", "暂无弹幕");
                break;
            case 1006:
                fragment.startDanmaku();
                break;
            case 1007:
                fragment.controlsLayout.setVisibility(View.GONE);
                break;
            case 1008:
                fragment.updateSpeed();
                break;
            case 1009:
                fragment.showSlowTip();
                break;
            case 1011:
                fragment.setDanmuSwitch(false);
                fragment.activity.updateDanmuSwitch(fragment.activity.REFERENCE_OBJECT_PLAYER, false);
                break;
            default:
                break;
        }
    }
}
