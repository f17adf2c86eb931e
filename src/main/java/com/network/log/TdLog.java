/*
 * Static logger that writes under one shared, changeable tag. debug always logs. error and info
 * are dropped while silent is true, and silent starts out false.
 */
package com.network.log;

import android.util.Log;

public class TdLog {
    public static String tag = "TDLOG";

    public final static boolean DEBUG = false;

    public static boolean silent;

    static {
        silent = false;
    }

    public static void debug(String message) {
        Log.d(tag, message);
    }

    public static void error(String message) {
        if (!silent) {
            Log.e(tag, message);
        }
    }

    public static void info(String message) {
        if (!silent) {
            Log.i(tag, message);
        }
    }

}
