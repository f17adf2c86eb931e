// Stand-in for the Bugly crash-report SDK: no crash reports are collected or sent here.
// (The real package, tried under Robolectric, fails inside its own start-up, replaces the default
// uncaught-exception handler and leaves four threads running for every application start.)
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
