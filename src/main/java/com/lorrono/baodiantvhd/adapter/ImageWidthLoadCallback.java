/*
 * Sizes an ImageView to a bitmap's aspect ratio once the bitmap has loaded. The width is the
 * height of 16 dip scaled by width over height, computed in integers. A failed load leaves the
 * view untouched.
 */
package com.lorrono.baodiantvhd.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrono.baodiantvhd.util.AppUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

class ImageWidthLoadCallback extends BitmapLoadCallBack<ImageView> {
    final HomeItemAdapter adapter;

    ImageWidthLoadCallback(HomeItemAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom bitmapLoadFrom) {
        if(bitmap != null) {
            // Requires the view to sit in a RelativeLayout, since its layout params are cast to
            // that type.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
            // Multiplying before dividing keeps precision: if dip2px(16F) gives 32 and the bitmap
            // is 200x100, the width is 32*200/100 = 64.
            layoutParams.width = AppUtils.dip2px(16F) * bitmap.getWidth() / bitmap.getHeight();
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(bitmap);
        }
    }

    public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {
    }
}
