/*
 * Handles the HTTP reply for a CategoryDetailFragment's category list. A non-empty parsed list is
 * stored in the app-wide ApplicationContext.categoryTypeList and then starts the fragment's detail
 * load for its categoryId.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.json.entity.CategoryType;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.Logger;

import java.util.ArrayList;

class CategoryListCallback implements AsyncHttpClient.HttpCallback {
    final CategoryDetailFragment fragment;
    CategoryListCallback(CategoryDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String result) {
        Logger.v("http", "请求分类列表 result = " + result);
        // A null or empty parse result leaves the shared list untouched, and no detail request
        // follows.
        ArrayList<CategoryType> categoryData = JsonParser.parseCategoryTypeJson(result);
        // 成功获取分类列表，下一步请求分类列表每行视频的详细数据
        if (categoryData != null && categoryData.size() != 0) {
            ApplicationContext.categoryTypeList = categoryData;
            fragment.loadCategoryDetailData(fragment.categoryId);
        }
    }

    @Override
    public void onError(HttpError error) {
        // 请求分类列表失败，不做处理
    }
}
