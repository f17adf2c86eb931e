// Stand-in for the TalkingData analytics SDK: analytics do nothing here.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TCAgent {
    /**
     * Setting this changes nothing in this stub, which has no logging to switch, unlike
     * TalkingData, where it turns the SDK's own logs on or off.
     */
    public static boolean LOG_ON = true;

    public static void init(Context context) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
