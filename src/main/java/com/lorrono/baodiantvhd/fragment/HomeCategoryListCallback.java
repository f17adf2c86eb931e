/*
 * Logs the category-list HTTP reply, parses it with JsonParser into CategoryType entries and
 * publishes the list in the shared static ApplicationContext.categoryTypeList; errors do nothing.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.json.entity.CategoryType;
import com.lorrono.baodiantvhd.json.entity.Constant;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.Logger;

import java.util.ArrayList;

/**
 * 请求分类列表的回调
 */
class HomeCategoryListCallback implements AsyncHttpClient.HttpCallback {
    final HomeFragment homeFragment;

    HomeCategoryListCallback(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onSuccess(String result) {
        Logger.v(Constant.LOG_TAG_HTTP, "请求分类列表 result = " + result);
        ArrayList<CategoryType> categoryTypeList = JsonParser.parseCategoryTypeJson(result);
        // Only a non-null, non-empty list replaces the shared one, so a reply that parses to
        // nothing keeps the last good categories in place.
        if (categoryTypeList != null && categoryTypeList.size() != 0) {
            ApplicationContext.categoryTypeList = categoryTypeList;
        }
    }

    /**
     * Errors are ignored, so the shared category list keeps whatever value it had before this
     * request.
     */
    @Override
    public void onError(HttpError error) {
    }
}
