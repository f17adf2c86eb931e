/*
 * Shows the splash screen, loads the saved user, and decides how to start the main screen. A plain
 * launch waits three seconds on the Handler, and then StartMainRunnable opens
 * MainFragmentActivity. A VIEW intent with a third path segment takes that segment as a video id
 * and runs LoadVideoInfoTask instead. That task fetches the video info off the main thread and
 * starts MainFragmentActivity with either the JSON or just the id. It keeps the splash up at least
 * 1500 ms from the start of the request.
 */
package com.lorrono.baodiantvhd.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.db.UserDao;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.HttpClient;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class SplashActivity extends Activity {

    private ImageView splashView;
    private DisplayImageOptions imageOptions;

    private String videoId = null;

    private final Handler handler = new Handler();

    public SplashActivity() {
        // Images are cached on disk only, not in memory, and are displayed as plain bitmaps.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashView = (ImageView) findViewById(R.id.splash);
        // The user is loaded before either branch runs, so the saved user is in place whichever
        // path starts the main screen.
        ApplicationContext.user = UserDao.queryUser();
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // For a path /x/y/42 the segments are x, y and 42, so videoId becomes 42.
                    List<String> pathSegments = uri.getPathSegments();
                    // The video id is the third path segment of the VIEW link's URI; a shorter
                    // path carries no id.
                    if (pathSegments.size() > 2) {
                        videoId = pathSegments.get(2);
                    }
                }
            }
        }
        if (videoId == null) {
            handler.postDelayed(new StartMainRunnable(this), 3000);
        } else {
            // The String[] passed to execute becomes the params array itself, which lets
            // doInBackground cast it to String[]. Its contents go unused because the id comes from
            // videoId.
            new LoadVideoInfoTask().execute(new String[0]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // 闪屏页屏蔽返回键
    }

    public class LoadVideoInfoTask extends AsyncTask<Object, Object, Object> {

        /**
         * Zero until onPreExecute stamps the request start. openMainActivity then reuses the field
         * to hold the finish time.
         */
        long startTime;

        @Override
        protected void onPreExecute() {
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return fetchVideoInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object videoInfo) {
            openMainActivity((String) videoInfo);
        }

        protected String fetchVideoInfo(String... params) {
            // Returns whatever doGet gives. A null result makes openMainActivity pass only the id.
            return HttpClient.doGet(ApiUrls.getVideoInfoUrl(videoId), 1500);
        }

        protected void openMainActivity(String videoInfo) {
            // 保证闪屏自开始请求起至少显示 1500 毫秒
            if (startTime != 0) {
                long fetchTime = startTime;
                // Elapsed time is finish minus start, and the sleep is 1500 minus that. With a
                // start of 10000 and a finish of 10600, 600 ms have passed, so it sleeps 900 ms.
                startTime = System.currentTimeMillis();
                if (startTime - fetchTime < 1500) {
                    try {
                        Thread.sleep(fetchTime + (1500 - startTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Intent intent = new Intent(SplashActivity.this, MainFragmentActivity.class);
            // On success the raw JSON goes under lorrono_video_info. Otherwise only the id is
            // passed, under lorrono_video_id.
            if (videoInfo != null) {
                intent.putExtra("lorrono_video_info", videoInfo);
            } else {
                intent.putExtra("lorrono_video_id", videoId);
            }
            startActivity(intent);
            // Finishing removes the splash, so going back from the main screen does not return
            // here.
            finish();
        }
    }

}
