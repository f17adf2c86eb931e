/*
 * Handles taps on the block switch. Logged-out users and a missing network get a toast. Otherwise
 * the tag picks the action: "false" starts ShieldTask, while "true" only resets the icon and tag
 * locally and sends no request.
 */
package com.lorrono.baodiantvhd.userprofile;

import android.view.View;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.util.AppUtils;

class ShieldClickListener implements View.OnClickListener{
	final ProfilePopup profile;
	
	ShieldClickListener(ProfilePopup profile) {
		this.profile = profile;
	}

	@Override
	public void onClick(View v) {
		if (ApplicationContext.user == null) {
			AppUtils.showToastFromBottom("请您登录后再来");
		} else if(!AppUtils.isNetworkAvailable()){
			AppUtils.showToastFromBottom("请检查网络");
		}else {
			/*======发送服务器屏蔽操作=======*/
			if ("false".equals(profile.shieldStatus.getTag().toString())) {
				new ShieldTask(this, profile.user.getUserId()).execute();
			} else if ("true".equals(profile.shieldStatus.getTag().toString())) {
				AppUtils.showToastFromBottom("已取消");
				profile.shieldStatus.setTag("false");
				profile.shieldStatus.setImageResource(R.drawable.icon_all_selected_off);
			}
		}
		
	}

}
