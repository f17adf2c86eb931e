/*
 * Passes the banner reply to showBanners, null or empty included, and writes only a non-empty
 * reply to banners.json in the JSON cache folder. Errors do nothing here.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.util.FileUtils;
import com.lorrono.baodiantvhd.util.Logger;

class HomeBannerCallback implements AsyncHttpClient.HttpCallback {
    final HomeFragment fragment;

    HomeBannerCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String result) {
        Logger.v("http", "请求轮播 result = " + result);
        fragment.showBanners(result);
        if (result != null && !"".equals(result)) {
            FileUtils.saveToSD(FileUtils.getJsonCacheDire(), "banners.json", result);
        }
    }

    @Override
    public void onError(HttpError error) {
    }
}
