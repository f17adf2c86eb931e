/*
 * Passes the home-page HTTP reply to HomeFragment.showHomeEntities for display and caches
 * non-empty reply text as home.json in the JSON cache directory; on error it hands
 * showHomeEntities null instead.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.json.entity.Constant;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.util.FileUtils;
import com.lorrono.baodiantvhd.util.Logger;

/**
 * 请求首页数据的回调
 */
class HomeDataCallback implements AsyncHttpClient.HttpCallback {
    final HomeFragment homeFragment;

    HomeDataCallback(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onSuccess(String result) {
        Logger.v(Constant.LOG_TAG_HTTP, "请求首页数据 result = " + result);
        homeFragment.showHomeEntities(result);
        // Caching runs after display and is skipped for null or empty text, so an empty reply is
        // never written over home.json.
        if (result != null && !"".equals(result)) {
            FileUtils.saveToSD(FileUtils.getJsonCacheDire(), "home.json", result);
        }
    }

    @Override
    public void onError(HttpError error) {
        // no reply: the same "加载失败，点击重试" state as an unreadable one
        homeFragment.showHomeEntities(null);
    }
}
