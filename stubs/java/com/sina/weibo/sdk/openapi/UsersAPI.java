// Stand-in for the Sina Weibo SDK (sign-in service): the users API. show() answers, on the main
// looper after it returns, with the profile of the local test user that the token belongs to (not
// verified); a uid the token does not hold is an error, as on Weibo.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
    private final Oauth2AccessToken accessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void show(long uid, final RequestListener listener) {
        String response = null;
        WeiboException error = null;
        if (!String.valueOf(uid).equals(accessToken.getUid()) || accessToken.getToken().length() == 0) {
            error = new WeiboException("invalid_access_token");
        } else {
            try {
                JSONObject user = new JSONObject();
                user.put("id", uid);
                user.put("idstr", String.valueOf(uid));
                user.put("verified", false);
                user.put("verified_reason", "");
                response = user.toString();
            } catch (JSONException e) {
                error = new WeiboException(e.getMessage());
            }
        }
        final String result = response;
        final WeiboException exception = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (exception != null)
                    listener.onWeiboException(exception);
                else
                    listener.onComplete(result);
            }
        });
    }
}
