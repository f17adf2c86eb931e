// A small replacement of xUtils 2 (com.lidroid.xutils), written from the app's calls: shows images
// in views by handing them on to universal-image-loader (memory and disk cached). As in xUtils, the
// view is emptied before a load, so a recycled row does not keep its last picture. With a load
// callback, the loaded bitmap goes to the callback instead of the view.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {

    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build();

    public BitmapUtils(Context context) {
    }

    public <T extends View> void display(T container, String uri) {
        ImageLoader.getInstance().displayImage(uri, (ImageView) container, options);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (TextUtils.isEmpty(uri)) {
            callBack.onLoadFailed(container, uri, null);
            return;
        }
        final BitmapDisplayConfig config = new BitmapDisplayConfig();
        // The displayer runs only if the view still waits for this uri (a recycled row has moved on).
        DisplayImageOptions callbackOptions = new DisplayImageOptions.Builder().cloneFrom(options)
                .displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        BitmapLoadFrom from = loadedFrom == LoadedFrom.MEMORY_CACHE ? BitmapLoadFrom.MEMORY_CACHE
                                : loadedFrom == LoadedFrom.DISC_CACHE ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI;
                        callBack.onLoadCompleted(container, uri, bitmap, config, from);
                    }
                }).build();
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware((ImageView) container), callbackOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        callBack.onLoadFailed(container, imageUri, null);
                    }
                });
    }

    /** Empties the image disk cache; may be called from a background thread. */
    public void clearDiskCache() {
        ImageLoader.getInstance().clearDiskCache();
    }
}
