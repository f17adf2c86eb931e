/*
 * Logs each state change of the follow check box and does nothing more; following and unfollowing
 * are started by FollowClickListener instead.
 */
package com.lorrono.baodiantvhd.userprofile;

import android.widget.CompoundButton;

import com.lorrono.baodiantvhd.util.Logger;

class ProfileCheckListener implements
		CompoundButton.OnCheckedChangeListener {
	final ProfilePopup profile;
	
	ProfileCheckListener(ProfilePopup profile) {
		this.profile = profile;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Logger.e("test", "onCheckedChanged....isChecked:"+isChecked);
	}
}
