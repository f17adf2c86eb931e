/*
 * Receives the category list reply for CategoryMorePopup. Every reply goes to showCategories for
 * display, and a non-empty one is also saved as categoryinfo.json in the JSON cache directory,
 * which loadCategories reads back when the device is offline.
 */
package com.lorrono.baodiantvhd.view;

import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.util.FileUtils;
import com.lorrono.baodiantvhd.util.Logger;

/**
 * 分类列表请求的回调，成功后显示并缓存结果
 */
class CategoryListCallback implements AsyncHttpClient.HttpCallback {
    final CategoryMorePopup popupController;
    CategoryListCallback(CategoryMorePopup popupController) {
        this.popupController = popupController;
    }

    @Override
    public void onSuccess(String result) {
        Logger.v("http", "请求分类列表 result = " + result);
        popupController.showCategories(result);
        // Empty replies are not written, so the previously cached list stays on disk.
        if (result != null && !"".equals(result)) {
            FileUtils.saveToSD(FileUtils.getJsonCacheDire(), "categoryinfo.json",
                    result);
        }
    }

    /**
     * On failure showCategories hides the loading view and shows the load-failed tip.
     */
    @Override
    public void onError(HttpError error) {
        popupController.showCategories(null);
    }
}
