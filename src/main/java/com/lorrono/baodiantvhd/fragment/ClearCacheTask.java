package com.lorrono.baodiantvhd.fragment;

import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrono.baodiantvhd.util.FileUtils;

import java.io.File;

class ClearCacheTask extends AsyncTask<Void, Void, Void> {
    final ClearCacheClickListener clickListener;

    ClearCacheTask(ClearCacheClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return clearCaches(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        updateCacheSizeText(result);
    }

    /**
     * Runs on the background thread: empties the disk caches of ImageLoader and of the fragment's
     * bitmapUtils, the bitmap cache directory, then the app cache.
     */
    protected Void clearCaches(Void... params) {
        ImageLoader.getInstance().clearDiskCache();
        clickListener.settingFragment.bitmapUtils.clearDiskCache();
        FileUtils.deleteDirectory(new File(FileUtils.getBitmapDiskCachePath()));
        clickListener.settingFragment.cleanAppCache();

        return null;
    }

    protected void updateCacheSizeText(Void result) {
        // Set to zero without measuring again, since every cache was just cleared.
        clickListener.settingFragment.cacheSizeText.setText("缓存大小：0 KB");
    }
}
