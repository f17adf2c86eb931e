/*
 * Dismisses the owning profile popup on click; the next showAtLocation call sets the user and
 * resets follow and block state.
 */
package com.lorrono.baodiantvhd.userprofile;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ProfilePopup profile;
    
    CloseClickListener(ProfilePopup profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(View v) {
        profile.dismiss();
    }
}
