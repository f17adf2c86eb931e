package com.lorrono.baodiantvhd.adapter;

import android.view.View;

import com.lorrono.baodiantvhd.json.entity.User;

//点击后启动取消屏蔽的AsyncTask
class BlackListRemoveListener implements View.OnClickListener{

	final UserBlacklistAdapter holder;
	final User user;

	BlackListRemoveListener(UserBlacklistAdapter holder, User user){
		this.holder=  holder;
		this.user = user;
	}

	@Override
	public void onClick(View v) {
		// Every click starts a new task, so repeated taps send repeated remove requests.
		RemoveBlackListTask mTask = new RemoveBlackListTask(this);
		mTask.execute();
	}

}
