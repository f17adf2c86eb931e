package com.lorrono.baodiantvhd.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorrono.baodiantvhd.util.AppUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * Shows each avatar cropped round by AppUtils.toRoundBitmap. A null bitmap leaves the view
 * unchanged.
 */
class RoundAvatarLoadCallback extends BitmapLoadCallBack<ImageView> {
    final FollowUserAdapter adapter;

    RoundAvatarLoadCallback(FollowUserAdapter followuseradapter) {
        super();
        adapter = followuseradapter;
    }

    public void onLoadCompleted(ImageView imageview,
                                String s,
                                Bitmap bitmap,
                                BitmapDisplayConfig bitmapdisplayconfig,
                                BitmapLoadFrom bitmapLoadFrom) {
        if(bitmap != null) {
            imageview.setImageBitmap(AppUtils.toRoundBitmap(bitmap));
        }
    }

    /**
     * Nothing is set on failure.
     */
    public void onLoadFailed(ImageView imageview, String s, Drawable drawable) {
    }
}
