/*
 * Hosts the video detail screen as three fragments (player, poster and a right-hand panel), found
 * in the layout by id, and coordinates them. The intent extras serie_id and current_video set the
 * series and video; updatePlayerData, setCurrentVideo and updateVideoDetail change them later. The
 * fullScreen flag switches the player between a two-thirds-width small layout and a full-window
 * one, and onKeyDown, getPlayerWidth and isFullScreen read that flag. Danmu switch changes are
 * mirrored between player and poster, a touch outside a focused EditText hides the keyboard, and
 * SSO results are passed to the UMeng social service.
 */
package com.lorrono.baodiantvhd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.fragment.OnlineUsersFragment;
import com.lorrono.baodiantvhd.fragment.VideoPlayerFragment;
import com.lorrono.baodiantvhd.fragment.VideoPosterFragment;
import com.lorrono.baodiantvhd.fragment.VideoRightFragment;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.view.ApplyManagerPopup;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * @ClassName: VideoActivity
 * @Description: 视频详情页面
 */
public class VideoActivity extends FragmentActivity implements OnlineUsersFragment.ApplyManagerListener {

    /**
     * Layout containers whose sizes are set in code. The poster and chat containers collapse in
     * full screen.
     */
    private View playerContainer;
    private View posterContainer;
    private View chatContainer;

    private int serieId;
    private TomatoVideo currentVideo;

    private FragmentManager fragmentManager;

    private VideoPlayerFragment playerFragment;
    private VideoPosterFragment posterFragment;
    private VideoRightFragment rightFragment;

    ApplyManagerPopup applyManagerPopup;

    /**
     * Tags passed to updateDanmuSwitch to name the side whose danmu switch changed.
     */
    public final int REFERENCE_OBJECT_PLAYER = 1001;
    public final int REFERENCE_OBJECT_POSTER = 1002;

    private View fullscreenContent;

    /**
     * True between fullScreenPlay and zoomPlay. It changes how back is handled and which width
     * getPlayerWidth reports.
     */
    private boolean fullScreen = false;

    /**
     * Its config supplies the SSO handlers that onActivityResult looks up by request code.
     */
    private UMSocialService socialService = UMServiceFactory
            .getUMSocialService("com.lorrono.baodiantv");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        fragmentManager = getSupportFragmentManager();
        // initViews needs fragmentManager, so that is set first. The extras are read after the
        // views, and neither step starts playback.
        initViews();
        readIntentExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen, back is always consumed: it first closes the danmu input if that is
        // open, and otherwise returns to the small layout. All other keys use the default
        // handling.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && fullScreen) {
            if (playerFragment.isShowSendDanmu()) {
                playerFragment.hideSendDanmuView();
            } else {
                zoomPlay();
            }
        } else {
           result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    public void exit() {
        finish();
    }


    private void initViews() {
        playerContainer = findViewById(R.id.frag_player_container);
        posterContainer = findViewById(R.id.frag_poster_container);
        chatContainer = findViewById(R.id.frag_chat_recommend_container);
        fullscreenContent = findViewById(R.id.fullscreen_content);
        // These params replace whatever the layout declares, using sizes computed from the current
        // display.
        playerContainer.setLayoutParams(getSmallLayoutParams());
        posterContainer.setLayoutParams(getPosterLayoutParams());
        chatContainer.setLayoutParams(getRightLayoutParams());
        playerFragment = (VideoPlayerFragment) fragmentManager
                .findFragmentById(R.id.frag_player);
        posterFragment = (VideoPosterFragment) fragmentManager
                .findFragmentById(R.id.frag_poster);
        rightFragment = (VideoRightFragment) fragmentManager
                .findFragmentById(R.id.frag_video_right);
    }

    private void readIntentExtras() {
        // A missing serie_id gives 0 and a missing current_video gives null. These keys match what
        // OpenVideoCallback sends.
        serieId = getIntent().getIntExtra("serie_id", 0);
        currentVideo = getIntent().getParcelableExtra("current_video");
    }


    /**
     * @Description: 初始化VideoActivity的fragment等组件
     */
    public void reInit() {
        openVideo();

        posterFragment.init();
        rightFragment.loadRecommendData(true);
    }

    @Override
    public void showApplyManager() {
        int roomId = rightFragment.getRoomId();
        // A room id of -1 shows no popup. Otherwise the popup for this series and room appears at
        // the right edge over the full-screen content, and its dismiss listener clears
        // applyManagerPopup.
        if (roomId != -1) {
            applyManagerPopup = new ApplyManagerPopup(this, getSerieId(), roomId);
            applyManagerPopup.showAtLocation(fullscreenContent, Gravity.RIGHT, 0, 0);
            applyManagerPopup.setOnDismissListener(new VideoPopupDismissListener(this));
        }
    }

    public void openVideo() {
        playerFragment.openVideo();
    }

    /**
     * 更新剧集相关信息
     */
    public void updatePlayerData(Bundle args) {
        // The bundle uses the same keys as the launch intent. The activity's own copies update
        // before the whole bundle goes to the player.
        serieId = args.getInt("serie_id");
        currentVideo = args.getParcelable("current_video");
        playerFragment.updateCurrentVideos(args);
    }

    /**
     * 同步另一侧的弹幕开关，type 为发起切换的一方：REFERENCE_OBJECT_PLAYER 或 REFERENCE_OBJECT_POSTER
     */
    public void updateDanmuSwitch(int type, boolean on) {
        // Only the side that did not start the change is updated. Any other type value does
        // nothing.
        if (type == REFERENCE_OBJECT_PLAYER) {
            posterFragment.changeDanmuSwitch(on);
        } else if (type == REFERENCE_OBJECT_POSTER) {
            playerFragment.changeDanmuSwitch(on);
        }
    }


    public void fullScreenPlay() {
        fullScreen = true;
        // Each fragment is hidden in its own transaction. The containers are also set to GONE so
        // the player container can fill the window.
        fragmentManager.beginTransaction().hide(posterFragment).commit();
        fragmentManager.beginTransaction().hide(rightFragment).commit();
        posterContainer.setVisibility(View.GONE);
        chatContainer.setVisibility(View.GONE);
        playerContainer.setLayoutParams(fullScreenLayoutParams());
        playerFragment.fullScreenPlay();
    }

    public void zoomPlay() {
        fullScreen = false;
        fragmentManager.beginTransaction().show(posterFragment).commit();
        fragmentManager.beginTransaction().show(rightFragment).commit();
        posterContainer.setVisibility(View.VISIBLE);
        chatContainer.setVisibility(View.VISIBLE);
        // The small size is recomputed from the current display. The status bar is shown again
        // here, although fullScreenPlay itself does not call hideStatusBar.
        playerContainer.setLayoutParams(getSmallLayoutParams());
        playerFragment.zoomPlay();
        showStatusBar();
    }

    public void hideStatusBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // OR-ing in the flag keeps all other window flags as they were.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    public void showStatusBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Masking with the complement clears only FLAG_FULLSCREEN. The no-limits layout flag is
        // cleared separately below.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private LayoutParams fullScreenLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * @Description: 返回小屏播放时播放器的布局，宽为屏幕的三分之二，高为屏幕的十分之六
     */
    public LayoutParams getSmallLayoutParams() {
        int width = 0;
        int height = 0;
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // On a 1920x1080 display the width is round(640*2)=1280 and the height is
        // round(108*6)=648.
        width = Math.round(size.x / 3f * 2);
        height = Math.round(size.y / 10f * 6);
        return new LayoutParams(width, height);
    }

    /**
     * @Description: 返回海报区域的布局，宽为屏幕的三分之二，高度自适应
     */
    public LayoutParams getPosterLayoutParams() {
        int width = 0;
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // This is the same width as the small player, for example 1280 on a 1920-wide display.
        width = Math.round(size.x / 3f * 2);
        return new LayoutParams(width, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams getRightLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes that have an SSO handler are forwarded; other results stop at the
        // superclass.
        UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on ACTION_DOWN and before dispatch, so the tap still reaches its
        // target after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when the focused view is an EditText and the touch falls outside its bounds in
     * window coordinates. The comparisons are strict, so a touch exactly on an edge counts as
     * outside. A null or non-EditText focus gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件

                return false;
            } else {

                return true;
            }
        }
        return false;
    }

    private void hideKeyboard(View v) {
        // With no InputMethodManager available, nothing is hidden.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public VideoPosterFragment getVideoPosterFragment() {
        return posterFragment;
    }

    public void sendDanmu (String text){
        playerFragment.sendDanmu (text);
    }

    public void setCurrentVideo(TomatoVideo video) {
        this.currentVideo = video;
    }

    public TomatoVideo getCurrentVideo() {
        return currentVideo;
    }

    public Serie getSerie() {
        return posterFragment.getSerie();
    }

    public int getSerieId() {
        return serieId;
    }

    public void setSerieId(int serieId) {
        this.serieId = serieId;
    }

    public void updateVideoDetail(TomatoVideo video) {
        this.currentVideo = video;
        posterFragment.updateCurrentVideo(video);
    }

    public String getSeriesTitle() {
        return posterFragment.getSeriesTitle();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public Rect getNoStatusDimension () {
        Rect rect = new Rect();
        // The visible display frame excludes areas covered by system decorations such as the
        // status bar.
        getWindow().getDecorView ().getWindowVisibleDisplayFrame (rect);
        return rect;
    }
    public int getPlayerWidth () {
        int width = 0;
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // In the small layout this uses the same two-thirds rule as getSmallLayoutParams, for
        // example 1280 on a 1920-wide display. In full screen it reports the whole display width.
        if (fullScreen) {
            width = size.x;
        } else {
            width = Math.round(size.x / 3f * 2) ;
        }
        return width;
    }
}
