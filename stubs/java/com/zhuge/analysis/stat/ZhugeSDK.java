// Stand-in for the Zhuge analytics SDK: analytics do nothing here.
package com.zhuge.analysis.stat;

import android.content.Context;

import org.json.JSONObject;

/**
 * All methods are empty: nothing is recorded or sent, unlike the real SDK.
 */
public class ZhugeSDK {
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void disablePhoneNumber(boolean disable) {
    }

    public void disableAccounts(boolean disable) {
    }

    public void setDebug(boolean debug) {
    }

    public void init(Context context) {
    }

    public void identify(Context context, String userId, JSONObject properties) {
    }

    public void flush(Context context) {
    }
}
