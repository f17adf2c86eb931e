/*
 * Posted by SplashActivity after its delay when no video link was opened. It launches
 * MainFragmentActivity with no extras and finishes the splash screen.
 */
package com.lorrono.baodiantvhd.activity;

import android.content.Intent;

class StartMainRunnable implements Runnable {

    final SplashActivity activity;

    StartMainRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, MainFragmentActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
