/*
 * Routes the recommend request's reply to RecommendFragment. On success the body is parsed and
 * then the loading view is hidden, in that order; on error the load-failure view is shown.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.net.AsyncHttpClient.HttpCallback;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.util.Logger;

/**
 * HTTP请求推荐接口回调
 * 
 */
class RecommendCallback implements HttpCallback {

	final RecommendFragment fragment;

	RecommendCallback(RecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(String result) {
		Logger.v("http", "请求recommend的接口 result = " + result);
		fragment.parseRecommendResult(result);
		fragment.hideLoading();
	}

	@Override
	public void onError(HttpError error) {
		fragment.showLoadFail();
	}
}
