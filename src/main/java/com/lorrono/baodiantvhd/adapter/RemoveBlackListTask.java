/*
 * Sends the unblock request for one user off the UI thread. Back on the UI thread, it drops that
 * user from the adapter's list, redraws, and shows a toast.
 */
package com.lorrono.baodiantvhd.adapter;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.net.ApiClient;
import com.lorrono.baodiantvhd.util.AppUtils;

class RemoveBlackListTask extends AsyncTask<Void, Integer, String> {

	final BlackListRemoveListener listener ;

	RemoveBlackListTask(BlackListRemoveListener listener ){
		this.listener = listener;
	}
	@Override
	protected String doInBackground(Void... params) {
		return requestRemoveBlackList(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	//请求取消黑名单接口
	protected String requestRemoveBlackList(Void... params) {
		return ApiClient.sendRemoveBlackListsData(listener.user.getUserId());
	}


	//处理取消黑名单的结果
	protected void showResult(String result) {
		// Any non-empty response counts as success; a null or empty one leaves the list as it is
		// and shows no message.
		if(null != result && !"".equals(result)){
			//请求数据成功
			listener.adapter.users.remove(listener.user);//从数据集中移除已经取消黑名单的对象
			listener.adapter.notifyDataSetChanged();
			AppUtils.showToastFromThreeBottom("移除黑名单成功");
		}
	}


}
