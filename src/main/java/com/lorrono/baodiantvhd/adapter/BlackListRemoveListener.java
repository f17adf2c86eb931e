/*
 * Handles a tap on one blacklist row: each tap starts a new RemoveBlackListTask, which reads this
 * listener's adapter and user to make the request.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.View;

import com.lorrono.baodiantvhd.json.entity.User;

//点击后启动取消屏蔽的AsyncTask
class BlackListRemoveListener implements View.OnClickListener{

	final UserBlacklistAdapter adapter;
	final User user;

	BlackListRemoveListener(UserBlacklistAdapter adapter, User user){
		this.adapter = adapter;
		this.user = user;
	}

	@Override
	public void onClick(View v) {
		new RemoveBlackListTask(this).execute();
	}

}
