/*
 * Replaces each loaded image with a rounded copy from AppUtils.toRoundBitmap before setting it on
 * the target ImageView.
 */
package com.lorrono.baodiantvhd.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorrono.baodiantvhd.util.AppUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

class RoundAvatarCallback extends BitmapLoadCallBack<ImageView> {

    final FollowAdapter adapter;

    RoundAvatarCallback(FollowAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from) {
        // A null bitmap leaves the view showing whatever it already had.
        if (bitmap != null) {
            container.setImageBitmap(AppUtils.toRoundBitmap(bitmap));
        }
    }

    @Override
    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

    }
}
