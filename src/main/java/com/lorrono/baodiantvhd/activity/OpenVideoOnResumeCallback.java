/*
 * Handles the reply to a video-info request made for a launch intent that carries
 * "lorrono_video_id". A successful reply is parsed into a TomatoVideo, and VideoActivity is
 * started with the MainFragmentActivity as context. The callback shares that launch intent with
 * the activity and edits the intent's extras in place.
 */
package com.lorrono.baodiantvhd.activity;

import android.content.Intent;

import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.Logger;

import org.json.JSONObject;

/**
 * Same flow as OpenVideoCallback. The id extra is removed on error or after VideoActivity opens,
 * and kept when the JSON cannot be parsed.
 */
class OpenVideoOnResumeCallback implements AsyncHttpClient.HttpCallback {

    final MainFragmentActivity activity;
    final Intent intent;

    OpenVideoOnResumeCallback(MainFragmentActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onError(HttpError error) {
        // The HttpError itself is ignored; no message is shown.
        intent.removeExtra("lorrono_video_id");
    }

    @Override
    public void onSuccess(String json) {
        Logger.d("MainFragmentActivity getVideoInfo ", json);
        JSONObject oJson = null;
        TomatoVideo video;
        // Any exception, including a runtime one, from building the JSONObject or from
        // parseVideoJson ends in video being null, so no screen opens.
        try {
            oJson = new JSONObject(json);
            video = JsonParser.parseVideoJson(oJson);
        } catch (Exception e) {
            e.printStackTrace();
            video = null;
        }
        // A null returned by parseVideoJson is treated the same as a parse failure.
        if (video != null) {
            Intent videoIntent = new Intent();
            videoIntent.setClass(activity, VideoActivity.class);
            // These keys match VideoActivity.readIntentExtras. online_users starts at 0.
            videoIntent.putExtra("serie_id", video.getSerieId());
            videoIntent.putExtra("online_users", 0);
            videoIntent.putExtra("current_video", video);
            activity.startActivity(videoIntent);
            intent.removeExtra("lorrono_video_id");
        }
    }
}
