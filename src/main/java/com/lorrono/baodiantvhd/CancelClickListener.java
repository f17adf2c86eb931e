package com.lorrono.baodiantvhd;

import android.content.DialogInterface;

/**
 * Does nothing on click; the dialog still dismisses itself after a button press.
 */
class CancelClickListener implements DialogInterface.OnClickListener {

    final NetworkUpdateChecker checker;

    CancelClickListener(NetworkUpdateChecker networkUpdateChecker) {
        this.checker = networkUpdateChecker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
