/*
 * Shows one image full screen in a zoomable PhotoView. It passes the launching intent's data URI,
 * as a string, to the BitmapUtils instance from AppUtils.
 */
package com.lorrono.baodiantvhd.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lidroid.xutils.BitmapUtils;

import uk.co.senab.photoview.PhotoView;

public class ImageFullScreenActivity extends Activity {

    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_screen);
        bitmapUtils = AppUtils.getBitmapUtils();
        showImage();
    }

    private void showImage() {
        PhotoView imageView = (PhotoView)findViewById(R.id.image);
        // The intent must carry a data URI; with none, uri is null and toString throws.
        Uri uri  = this.getIntent().getData();
        bitmapUtils.display(imageView, uri.toString());
    }
}
