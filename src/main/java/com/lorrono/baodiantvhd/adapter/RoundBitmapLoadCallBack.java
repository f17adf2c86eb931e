/*
 * xUtils image-load callback that shows a rounded copy of each loaded bitmap, made by
 * AppUtils.toRoundBitmap, in its ImageView. A null bitmap or a failed load leaves the view as it
 * was.
 */
package com.lorrono.baodiantvhd.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorrono.baodiantvhd.util.AppUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

class RoundBitmapLoadCallBack extends BitmapLoadCallBack<ImageView>{

	final UserBlacklistAdapter adapter;
	RoundBitmapLoadCallBack(UserBlacklistAdapter adapter){this.adapter = adapter;}
	
	@Override
	public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		if(bitmap != null){
			container.setImageBitmap(AppUtils.toRoundBitmap(bitmap));
		}
	}

	@Override
	public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

	}

}
