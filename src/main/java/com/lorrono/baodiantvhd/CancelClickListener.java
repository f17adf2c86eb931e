/*
 * Negative-button handler for the no-network dialog: its click does nothing, so the dialog just
 * closes.
 */
package com.lorrono.baodiantvhd;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final NetworkUpdateChecker checker;

    CancelClickListener(NetworkUpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
