/*
 * Handles taps on the profile's follow check box, which has already toggled when onClick runs, so
 * its new state is the one requested. Logged-out users and a missing network get a toast;
 * otherwise an unchecked box starts UnfollowTask and a checked box starts FollowTask for the shown
 * user.
 */
package com.lorrono.baodiantvhd.userprofile;

import android.view.View;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;

class FollowClickListener implements View.OnClickListener {
	final ProfilePopup profile;
	
	FollowClickListener(ProfilePopup profile) {
		this.profile = profile;
	}
	
	@Override
	public void onClick(View v) {
		Logger.e("test","onlick....isChecked:"+profile.followCheckBox.isChecked());
		if (ApplicationContext.user == null) {
			AppUtils.showToastFromBottom("请您登录后再来");
		} else if(!AppUtils.isNetworkAvailable()){
			AppUtils.showToastFromBottom("请检查网络");
		}else {
			if(!profile.followCheckBox.isChecked()){
				new UnfollowTask(this, profile.user.getUserId()).execute();
			}else{
				new FollowTask(this, profile.user.getUserId()).execute();
			}
		}
	}
}
