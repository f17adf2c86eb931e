/*
 * Handles the video-info response for a MainFragmentActivity whose intent carried
 * lorrono_video_id. A parsed video opens VideoActivity. Either an error or a successful open
 * removes lorrono_video_id from that intent.
 */
package com.lorrono.baodiantvhd.activity;

import android.content.Intent;

import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.Logger;

import org.json.JSONObject;

class OpenVideoCallback implements AsyncHttpClient.HttpCallback {

    final MainFragmentActivity activity;
    final Intent intent;

    OpenVideoCallback(MainFragmentActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onError(HttpError error) {
        intent.removeExtra("lorrono_video_id");
    }

    @Override
    public void onSuccess(String json) {
        Logger.d("MainFragmentActivity getVideoInfo ", json);
        TomatoVideo video;
        // JSON syntax errors and parser failures both end as a null video, so nothing opens and
        // the id extra stays on the intent.
        try {
            JSONObject oJson = new JSONObject(json);
            video = JsonParser.parseVideoJson(oJson);
        } catch (Exception e) {
            e.printStackTrace();
            video = null;
        }
        if (video != null) {
            Intent videoIntent = new Intent();
            videoIntent.setClass(activity, VideoActivity.class);
            videoIntent.putExtra("serie_id", video.getSerieId());
            // The online-user count starts at zero. VideoActivity reads serie_id and current_video
            // from these extras.
            videoIntent.putExtra("online_users", 0);
            videoIntent.putExtra("current_video", video);
            activity.startActivity(videoIntent);
            intent.removeExtra("lorrono_video_id");
        }
    }

}
