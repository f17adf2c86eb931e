/*
 * HTTP callback passed with the recommend hit-rate report; it keeps the adapter that sent it, and
 * neither a success body nor an error changes any state.
 */
package com.lorrono.baodiantvhd.adapter;

import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;

class RecommendHitRateCallback implements AsyncHttpClient.HttpCallback {
    final RecommendVideoAdapter adapter;

    RecommendHitRateCallback(RecommendVideoAdapter adapter) {
        this.adapter = adapter;
    }

    public void onError(HttpError error) {
    }

    public void onSuccess(String result) {
    }
}
