/*
 * Image-load callback for follow-list avatars that shows each loaded bitmap as a round image made
 * by AppUtils.toRoundBitmap. A null bitmap or a failed load leaves the view as it was.
 */
package com.lorrono.baodiantvhd.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorrono.baodiantvhd.util.AppUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

class RoundAvatarLoadCallback extends BitmapLoadCallBack<ImageView> {
    /**
     * Kept for the adapter that created it; the callbacks do not read it.
     */
    final FollowUserAdapter adapter;

    RoundAvatarLoadCallback(FollowUserAdapter adapter) {
        this.adapter = adapter;
    }

    public void onLoadCompleted(ImageView container,
                                String uri,
                                Bitmap bitmap,
                                BitmapDisplayConfig config,
                                BitmapLoadFrom from) {
        if(bitmap != null) {
            container.setImageBitmap(AppUtils.toRoundBitmap(bitmap));
        }
    }

    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
    }
}
