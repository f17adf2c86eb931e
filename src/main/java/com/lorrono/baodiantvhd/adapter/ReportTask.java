/*
 * Sends a chat report in the background through ApiClient, then turns the reply into one of three
 * toasts back on the main thread.
 */
package com.lorrono.baodiantvhd.adapter;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.net.ApiClient;
import com.lorrono.baodiantvhd.util.AppUtils;

class ReportTask extends AsyncTask<Void, Void, String> {
    final ReportClickListener listener;
    final int id;
    final String userId;

    ReportTask(ReportClickListener listener, int id, String userId) {
        this.listener = listener;
        this.id = id;
        this.userId = userId;
    }

    protected String requestReport(Void... params) {
        return ApiClient.sendChatReportData(id, userId);
    }

    /**
     * The checks run in order. A reply containing "1" means reported; a null reply, or one without
     * "0", means a network problem; anything else means already reported. So a reply holding both
     * digits, such as "10", counts as reported.
     */
    protected void showReportResult(String result) {
        if (result != null && result.contains("1")) {
            AppUtils.showToastFromBottom("已举报");
        } else if (result == null || !result.contains("0")) {
            AppUtils.showToastFromBottom("请检查网络");
        } else {
            AppUtils.showToastFromBottom("不能重复举报");
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return requestReport(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showReportResult(result);
    }
}
