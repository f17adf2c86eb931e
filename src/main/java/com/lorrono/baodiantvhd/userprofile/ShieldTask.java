/*
 * Sends a block request for one user in the background and updates the chat list and the profile
 * card on the main thread.
 */
package com.lorrono.baodiantvhd.userprofile;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.net.ApiClient;
import com.lorrono.baodiantvhd.util.AppUtils;

class ShieldTask extends AsyncTask<Void, Void, String>{
	final ShieldClickListener clickListener;
	final String userId;
	
	ShieldTask(ShieldClickListener clickListener, String userId) {
		this.clickListener = clickListener;
		this.userId = userId;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return shieldInBackground(params);
	}
	
	protected String shieldInBackground(Void... params) {
		return ApiClient.sendBlockData(userId);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onShieldResult(result);
	}
	
	protected void onShieldResult(String result) {
		// A non-null result counts as success: the user id is passed to the chat adapter's
		// addShielding, setChatMsgs is called with null, and the tag and icon switch to on. A null
		// result shows a network toast and puts the tag and icon back to off.
		if (result != null) {
			clickListener.profile.chatAdapter.addShielding(clickListener.profile.user.getUserId());
			clickListener.profile.chatAdapter.setChatMsgs(null);
			AppUtils.showToastFromBottom("已屏蔽");
			clickListener.profile.shieldStatus.setTag("true");
			clickListener.profile.shieldStatus.setImageResource(R.drawable.icon_all_selected_on);
		} else {
			AppUtils.showToastFromBottom("请检查网络");
			clickListener.profile.shieldStatus.setTag("false");
			clickListener.profile.shieldStatus.setImageResource(R.drawable.icon_all_selected_off);
		}
	}
}
