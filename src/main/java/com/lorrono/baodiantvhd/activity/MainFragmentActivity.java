/*
 * Hosts MainFragment and runs startup work: the download service, the network and update checks,
 * and the first fragment. Incoming intents may name a video, either as JSON in lorrono_video_info,
 * which opens VideoActivity directly, or as lorrono_video_id, which is fetched first. onNewIntent
 * stores the intent and checks it, then onResume checks the current intent again. Extras are
 * removed so one intent does not open the same video twice. The Back key on MainFragment needs a
 * second press within 5 seconds to exit, and a touch outside a focused EditText hides the
 * keyboard.
 */
package com.lorrono.baodiantvhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorrono.baodiantvhd.NetworkUpdateChecker;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.download.DownloadService;
import com.lorrono.baodiantvhd.fragment.MainFragment;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MainFragmentActivity extends FragmentActivity {
    /**
     * Clears exitPending when the delayed message from confirmExit arrives. The weak reference
     * lets a finished activity be collected while that message is still queued.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<MainFragmentActivity> activityRef;

        public WeakHandler(MainFragmentActivity activity) {
            this.activityRef = new WeakReference<MainFragmentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MainFragmentActivity activity = this.activityRef.get();
            if(activity != null) {
                activity.exitPending = false;
            }
        }
    }

    /**
     * True for 5 seconds after a first Back press on MainFragment; a second press in that window
     * finishes the activity.
     */
    private boolean exitPending = false;

    private UMSocialService shareService =
            UMServiceFactory.getUMSocialService("com.lorrono.baodiantv");

    /**
     * Created in onCreate, before any key press can reach confirmExit.
     */
    Handler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_activity);

        handler = new WeakHandler(this);

        // Starts the download service: interrupted downloads resume, and both download databases
        // are loaded before the offline tab can be opened.
        DownloadService.getDownloadManager(this);

        NetworkUpdateChecker checker = new NetworkUpdateChecker(this);
        checker.init();

        MainFragment firstFragment = MainFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.real_first_content, firstFragment).commit();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if(null!=intent){
            // Replaces getIntent so that the onResume which follows sees these extras.
            this.setIntent(intent);
            // An absent extra reads as 0, so ordinary intents take this path; any nonzero value
            // opens nothing.
            int mpushId = intent.getIntExtra("customContentString", 0);
            if(mpushId == 0) {

                String url = intent.getStringExtra("custom_content_url");
                String title = intent.getStringExtra("custom_content_title");
                // A non-empty url and title pair opens nothing here, and the video extras are then
                // not read.
                if (url != null && !url.equals("") && (title != null) && !title.equals("")) {

                } else {
                    String videoInfo = intent.getStringExtra("lorrono_video_info");
                    if (videoInfo != null && !"".equals(videoInfo)) {
                        TomatoVideo video = null;
                        try {
                            JSONObject json = new JSONObject(videoInfo);
                            // If parsing fails, video stays null and control falls through to the
                            // id lookup below.
                            video = JsonParser.parseVideoJson(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (video != null) {
                            Intent videoIntent = new Intent();
                            videoIntent.setClass(this, VideoActivity.class);
                            videoIntent.putExtra("serie_id", video.getSerieId());
                            videoIntent.putExtra("online_users", 0);
                            videoIntent.putExtra("current_video", video);
                            startActivity(videoIntent);
                            // Removing the extra stops onResume, which reads this same intent,
                            // from launching the video again.
                            intent.removeExtra("lorrono_video_info");
                            return;
                        }
                    }

                    String videoId = intent.getStringExtra("lorrono_video_id");
                    if (videoId != null && !"".equals(videoId)) {
                        AsyncHttpClient.getInstance().doGet(
                                ApiUrls.getVideoInfoUrl(videoId), new OpenVideoCallback(this,
                                        intent));
                        // asked for once: the onResume that follows must not ask again
                        intent.removeExtra("lorrono_video_id");
                    }

                }
            }
        }
    }

    /**
     * Same checks as onNewIntent on the current intent, but the id lookup uses
     * OpenVideoOnResumeCallback.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Covers both a fresh launch and an intent just stored by onNewIntent.
        Intent openIntent = getIntent();
        if(openIntent != null) {
            int mpushId = openIntent.getIntExtra("customContentString", 0);
            if(mpushId == 0) {

                String url = openIntent.getStringExtra("custom_content_url");
                String title = openIntent.getStringExtra("custom_content_title");
                if (url != null && !url.equals("") && (title != null) && !title.equals("")) {
                } else {
                    String videoInfo = openIntent.getStringExtra("lorrono_video_info");
                    if (videoInfo != null && !"".equals(videoInfo)) {
                        TomatoVideo video = null;
                        try {
                            JSONObject json = new JSONObject(videoInfo);
                            video = JsonParser.parseVideoJson(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (video != null) {
                            Intent videoIntent = new Intent();
                            videoIntent.setClass(this, VideoActivity.class);
                            videoIntent.putExtra("serie_id", video.getSerieId());
                            videoIntent.putExtra("online_users", 0);
                            videoIntent.putExtra("current_video", video);
                            startActivity(videoIntent);
                            openIntent.removeExtra("lorrono_video_info");
                            return;
                        }
                    }

                    String videoId = openIntent.getStringExtra("lorrono_video_id");
                    if (videoId != null && !"".equals(videoId)) {
                        // Here lorrono_video_id stays in the intent, and the intent itself is
                        // handed to the callback.
                        AsyncHttpClient.getInstance().doGet(
                                ApiUrls.getVideoInfoUrl(videoId),
                                new OpenVideoOnResumeCallback(this, openIntent));
                    }

                }
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode,
                             android.view.KeyEvent event) {
        boolean result = false;
        // Back on any fragment other than MainFragment gets the default handling. On MainFragment
        // it goes to confirmExit and returns false without calling super. With no fragment in the
        // container, Back does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.real_first_content);
            if (fragment != null && !(fragment instanceof MainFragment)) {
                result = super.onKeyDown(keyCode, event);
            } else if (fragment != null) {
                confirmExit();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private void confirmExit() {
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // WeakHandler clears the flag on any message, so the what value 0 carries no meaning.
            handler.sendEmptyMessageDelayed(0, 5000);
        } else {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean ret = false;
        try {

            // Only ACTION_DOWN is checked, so a gesture that starts inside the field keeps the
            // keyboard open.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (isShouldHideInput(v, ev)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null && v != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }

            }
            ret = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            ret = true;
        }

        return ret;
    }

    /**
     * Compares the touch point with the focused EditText's bounds in the window. For a field at
     * (100,200) sized 300x50, the bounds are x 100 to 400 and y 200 to 250. A touch at (50,220) is
     * outside and returns true. Null and non-EditText views give false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean ret = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);

            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The edges are exclusive, so a touch exactly on the border counts as outside and
            // hides the keyboard.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                ret = false;
            } else {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        // Flushes queued ZhugeSDK data before the activity is destroyed.
        ZhugeSDK.getInstance().flush(getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(requestCode);
        // A null handler means requestCode belongs to no SSO flow of shareService, so nothing else
        // happens.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
