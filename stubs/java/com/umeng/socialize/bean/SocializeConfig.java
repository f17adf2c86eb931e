// Stand-in for the Umeng social SDK (sign-in and share service): the configuration that holds the
// SSO handlers. As in the SDK it is one registry for all services; a handler replaces the one
// registered before under the same request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
    private static final SocializeConfig INSTANCE = new SocializeConfig();

    private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();

    public static SocializeConfig getSocializeConfig() {
        return INSTANCE;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getRequstCode(), handler);
    }

    public synchronized boolean hasPlatform(SHARE_MEDIA platform) {
        for (UMSsoHandler handler : handlers.values())
            if (handler.getPlatform() == platform)
                return true;
        return false;
    }

    /** Null when no handler is registered for the code. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return handlers.get(requestCode);
    }
}
