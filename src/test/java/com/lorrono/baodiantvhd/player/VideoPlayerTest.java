/*
 * Robolectric tests of VideoActivity's player, opened with the serie_id and current_video extras
 * and run against the BackendServer. ShadowMediaPlayer's media info provider records each data
 * source in played and gives every address a 60 s duration; addresses ending in format=high also
 * stall. Tests drive the controls and the looper clock to check address resolution, pause and
 * seek, definition switching and fallback, danmaku, moving to the next episode, saving positions
 * locally and on the backend, full screen, gestures, mobile-data pausing, playing a downloaded
 * file and the failure screen. The controller is kept so a test can end the activity and reopen
 * it.
 */
package com.lorrono.baodiantvhd.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import com.lidroid.xutils.http.HttpHandler;
import com.lorrono.baodiantvhd.download.DownloadInfo;
import com.lorrono.baodiantvhd.download.DownloadService;
import java.io.File;
import org.robolectric.shadows.ShadowNetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.BackendServer;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.db.UserDao;
import com.lorrono.baodiantvhd.json.entity.LocalHistoryVideo;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.json.entity.User;
import com.lorrono.baodiantvhd.json.entity.VideoSource;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.HttpClient;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.DatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.ijk.media.widget.VideoView;

/**
 * The video screen's player as the app opens it (extras serie_id and current_video), against the
 * backend stand-in. Every media address plays for 60 s under Robolectric's media player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class VideoPlayerTest {

    /**
     * Each data source the media player was given, in order; lastOf reads the latest.
     */
    private final List<String> played = new ArrayList<>();
    /**
     * Kept so tests can pause, stop and destroy the activity to save state and then reopen it.
     */
    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;
    private VideoView videoView;

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
        // No user is logged in by default; the logged-in test sets one and resets it in a finally
        // block.
        ApplicationContext.user = null;
        // Called for each data source given to a media player; the address is read from the
        // source's dataSource field by reflection.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String address = ReflectionHelpers.getField(source, "dataSource");
            played.add(address);
            // A duration of 60000 ms with no preparation delay.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            if (address.endsWith("format=high")) {
                // the high definition stalls for 12 s after 2 s of play
                info.scheduleBufferUnderrunAtOffset(2000, 12000);
            }
            return info;
        });
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    private static TomatoVideo video(int videoId) throws Exception {
        // Fetches the video's JSON from the backend and parses it into the TomatoVideo passed as
        // the current_video extra.
        return JsonParser.parseVideoJson(new JSONObject(HttpClient.doGet(ApiUrls.getVideoInfoUrl("" + videoId))));
    }

    private void open(int serieId, TomatoVideo video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("serie_id", serieId);
        intent.putExtra("current_video", video);
        // setup() runs the activity through its lifecycle up to resume, so the player starts on
        // its own.
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        activity = controller.get();
        videoView = (VideoView) activity.findViewById(R.id.video_view);
    }

    private void openPlaying(int serieId, TomatoVideo video) {
        open(serieId, video);
        // Waits for playback, since preparing the address is asynchronous.
        TestSupport.idleUntil(() -> videoView.isPlaying());
    }

    private static void play(long ms) {
        // Advances the main looper's clock, so playback position and timers move by ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String lastOf(List<String> list) {
        // Returns "" for an empty list, so endsWith checks fail instead of throwing.
        return list.isEmpty() ? "" : list.get(list.size() - 1);
    }

    @Test
    public void openingASeriesResolvesItsAddressAndStartsPlayback() {
        // serie 119 is a web source: its latest episode's address comes from the resolver
        openPlaying(119, null);
        assertTrue(lastOf(played), lastOf(played).endsWith("media/1190106.mp4?format=normal"));
        assertEquals("获取视频地址…成功", text(R.id.tv_load_url));
        assertEquals("加载视频…成功", text(R.id.tv_load_video));
        // The 60000 ms duration shows as 01:00.
        assertEquals("01:00", text(R.id.tv_max));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
        play(3500);
        // 3500 ms of play shows as 00:03, whole seconds only.
        assertEquals("00:03", text(R.id.tv_progress));
    }

    @Test
    public void pauseAndSeekMoveThePlayer() throws Exception {
        openPlaying(105, video(1050101));
        // btn_play pauses, and the centre play button appears.
        activity.findViewById(R.id.btn_play).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_center_play).getVisibility());

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.sb_progress);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand;
        // progress is in milliseconds.
        seekBar.setProgress(30000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, videoView.getCurrentPosition());
        assertFalse("a user pause holds after a seek", videoView.isPlaying());

        activity.findViewById(R.id.btn_center_play).performClick();
        // Resuming from 30000 ms and playing 5500 ms gives 35500 ms, shown as 00:35.
        play(5500);
        assertTrue(videoView.isPlaying());
        assertEquals("00:35", text(R.id.tv_progress));

        // a seek to the end lands 2 s before it
        seekBar.setProgress(60000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // Asking for 60000 of a 60000 ms video lands at 58000.
        assertEquals(58000, videoView.getCurrentPosition());
    }

    @Test
    public void aDefinitionSwitchKeepsThePosition() {
        openPlaying(119, null);
        play(20000);
        activity.findViewById(R.id.tv_definition).performClick();
        PopupWindow popup = latestPopup();
        // This source offers no format_real option, so it is hidden in the popup.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.format_real).getVisibility());
        popup.getContentView().findViewById(R.id.format_high).performClick();

        TestSupport.idleUntil(() -> lastOf(played).endsWith("format=high") && videoView.isPlaying());
        assertEquals("高清", text(R.id.tv_definition));
        // The new address resumes within a second of the 20000 ms played before the switch.
        assertEquals(20000, videoView.getCurrentPosition(), 1000);
    }

    @Test
    public void aDefinitionTheServerLacksFallsBackToNormal() {
        openPlaying(119, null);
        activity.findViewById(R.id.tv_definition).performClick();
        latestPopup().getContentView().findViewById(R.id.format_super).performClick();
        TestSupport.idleUntil(() -> lastOf(played).endsWith("format=super") && videoView.isPlaying());
        assertEquals("超清", text(R.id.tv_definition));

        // a recommended series that has no 超清 plays, and shows, 标清
        ListView recommended = (ListView) activity.findViewById(R.id.lv_recommend);
        // More than one row is needed before searching for the wanted title.
        TestSupport.idleUntil(() -> recommended.getAdapter().getCount() > 1);
        for (int i = 0; i < recommended.getAdapter().getCount(); i++) {
            View row = recommended.getAdapter().getView(i, null, recommended);
            // Clicks the recommendation titled 足球之夜; its episode ids start with 1200.
            if ("足球之夜".equals(((TextView) row.findViewById(R.id.video_title)).getText().toString())) {
                row.performClick();
            }
        }
        TestSupport.idleUntil(() -> lastOf(played).contains("media/1200") && videoView.isPlaying());
        // Its addresses end in format=normal instead of format=super, and the label shows 标清.
        assertTrue(lastOf(played), lastOf(played).endsWith("format=normal"));
        assertEquals("标清", text(R.id.tv_definition));
    }

    @Test
    public void longBufferingOfAHighDefinitionOffersNormal() {
        openPlaying(119, null);
        activity.findViewById(R.id.tv_definition).performClick();
        latestPopup().getContentView().findViewById(R.id.format_high).performClick();
        TestSupport.idleUntil(() -> lastOf(played).endsWith("format=high") && videoView.isPlaying());
        // The high address stalls 2 s into play, so 3 s in the loading layout shows without the
        // tip; 10 s later, with about 11 s of stalling, the tip appears.
        play(3000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_top_tip).getVisibility());
        play(10000);
        TextView tip = (TextView) activity.findViewById(R.id.tv_top_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());

        // Clicking the tip switches to format=normal, and the loading layout hides again.
        tip.performClick();
        TestSupport.idleUntil(() -> lastOf(played).endsWith("format=normal") && videoView.isPlaying());
        assertEquals("标清", text(R.id.tv_definition));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void commentsLoadAndHideAndShowInStepWithThePoster() throws Exception {
        openPlaying(105, video(1050101));
        DanmakuView danmakuView = (DanmakuView) activity.findViewById(R.id.danmaku_view);
        // Comments load asynchronously; the video's backend list holds 5.
        TestSupport.idleUntil(danmakuView::isPrepared);
        assertEquals(5, danmakuView.getDanmakus().size());
        CheckBox posterSwitch = (CheckBox) activity.findViewById(R.id.swi_barrage_switch);
        posterSwitch.setChecked(true);

        // The player's switch hides the comments, unchecks the poster's switch and saves
        // isHideDanmu as true.
        activity.findViewById(R.id.iv_danmu_switch).performClick();
        assertFalse(danmakuView.isShown());
        assertFalse(posterSwitch.isChecked());
        assertTrue(ApplicationContext.sharepre.getBoolean("isHideDanmu", false));

        // Checking the poster's switch shows the comments again and sets the player switch's tag
        // to "on".
        posterSwitch.setChecked(true);
        assertTrue(danmakuView.isShown());
        assertEquals("on", activity.findViewById(R.id.iv_danmu_switch).getTag());
    }

    @Test
    public void theDanmakuSettingsAreSavedAndApplied() throws Exception {
        openPlaying(105, video(1050101));
        activity.findViewById(R.id.iv_danmu_setting).performClick();
        View popup = latestPopup().getContentView();
        // Hides top comments, saved as isTopDanmuVisible false.
        popup.findViewById(R.id.iv_danmu_top).performClick();
        SeekBar count = (SeekBar) popup.findViewById(R.id.sb_danmu_count);
        // A count of 150 shows 无限制 and is saved as textDanmuCount.
        count.setProgress(150);
        shadowOf(count).getOnSeekBarChangeListener().onStopTrackingTouch(count);
        assertEquals("无限制", ((TextView) popup.findViewById(R.id.tv_danmu_count)).getText().toString());
        assertFalse(ApplicationContext.sharepre.getBoolean("isTopDanmuVisible", true));
        assertEquals(150, ApplicationContext.sharepre.getInt("textDanmuCount", 0));

        // a new screen starts from the saved settings
        controller.pause().stop().destroy();
        openPlaying(105, video(1050101));
        activity.findViewById(R.id.iv_danmu_setting).performClick();
        popup = latestPopup().getContentView();
        assertEquals(150, ((SeekBar) popup.findViewById(R.id.sb_danmu_count)).getProgress());
        assertEquals("无限制", ((TextView) popup.findViewById(R.id.tv_danmu_count)).getText().toString());
    }

    @Test
    public void theDanmakuSettingsSlidersMoveByATap() throws Exception {
        openPlaying(105, video(1050101));
        activity.findViewById(R.id.iv_danmu_setting).performClick();
        // Idles so the popup is laid out before sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        View popup = latestPopup().getContentView();
        // the popup keeps its layout's 320dp, so each slider has a track a finger can place
        assertEquals(320 * activity.getResources().getDisplayMetrics().density, popup.getWidth(), 1);
        SeekBar speed = (SeekBar) popup.findViewById(R.id.sb_danmu_speed);
        // The track is the bar's width without its left and right padding.
        int track = speed.getWidth() - speed.getPaddingLeft() - speed.getPaddingRight();
        tap(speed, speed.getPaddingLeft() + track * 3 / 4f);
        // A tap three quarters along gives 150, which holds when the bar's maximum is 200.
        assertEquals(150, speed.getProgress(), 2);
    }

    private static void tap(View view, float x) {
        // A down and then an up 50 ms later at the same x, halfway down the view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void aSentCommentReachesTheBackend() throws Exception {
        openPlaying(105, video(1050101));
        DanmakuView danmakuView = (DanmakuView) activity.findViewById(R.id.danmaku_view);
        TestSupport.idleUntil(danmakuView::isPrepared);
        // Sent after 12 s of play, so the stored stime is "12", in seconds.
        play(12000);
        ((EditText) activity.findViewById(R.id.edt_barrage_message)).setText("主角加油");
        activity.findViewById(R.id.btn_send).performClick();
        TestSupport.idleUntil(() -> HttpClient.doGet(ApiUrls.getDanmuUrl(1050101)).contains("主角加油"));
        JSONArray list = new JSONArray(HttpClient.doGet(ApiUrls.getDanmuUrl(1050101)));
        String stime = null;
        for (int i = 0; i < list.length(); i++) {
            if ("主角加油".equals(list.getJSONObject(i).getString("content"))) {
                stime = list.getJSONObject(i).getString("stime");
            }
        }
        assertEquals("12", stime);
        // 5 loaded comments plus the one sent gives 6.
        assertEquals(6, danmakuView.getDanmakus().size());
    }

    @Test
    public void completionPlaysTheNextEpisode() throws Exception {
        openPlaying(105, video(1050101));
        // the poster hands the season's episodes to the player
        TestSupport.idleUntil(() -> activity.getVideoPosterFragment().getEpisodeData() != null);
        // 61000 ms passes the 60 s duration, so playback completes and moves to 1050102.
        play(61000);
        TestSupport.idleUntil(() -> lastOf(played).endsWith("media/1050102.mp4") && videoView.isPlaying());
        assertEquals(1050102, activity.getCurrentVideo().getId());
        // The player title and the poster's current video follow the new episode.
        assertEquals("长安风月 第2集", text(R.id.tv_player_title));
        assertEquals(1050102, activity.getVideoPosterFragment().getCurrentVideo().getId());
    }

    @Test
    public void theNextEpisodeBeyondTheLoadedPagePlays() throws Exception {
        // 1050120 is the last episode of the loaded page, so the next one, 1050121, is on the page
        // not yet loaded.
        openPlaying(105, video(1050120));
        // the poster has loaded 20 of 第一季's 24 episodes
        TestSupport.idleUntil(() -> activity.getVideoPosterFragment().getEpisodeData() != null);
        play(61000);
        TestSupport.idleUntil(() -> lastOf(played).endsWith("media/1050121.mp4") && videoView.isPlaying());
        assertEquals(1050121, activity.getVideoPosterFragment().getCurrentVideo().getId());
    }

    @Test
    public void thePositionIsSavedAndRestored() throws Exception {
        openPlaying(105, video(1050101));
        play(20000);
        // Pausing saves the position, then the local history row with the time shown as 00:20.
        controller.pause();
        TestSupport.idleUntil(() -> UserDao.getVideoHistoryPosition(1050101, 105) >= 20000);
        LocalHistoryVideo[] found = new LocalHistoryVideo[1];
        // the local row is written by its own task, after the position
        TestSupport.idleUntil(() -> (found[0] = localHistory(1050101)) != null && "00:20".equals(found[0].getPercent()));
        assertEquals(105, found[0].getSerieId());
        controller.stop().destroy();

        // Reopening the same video resumes within a second of 20000 ms.
        openPlaying(105, video(1050101));
        assertEquals(20000, videoView.getCurrentPosition(), 1000);
    }

    private static LocalHistoryVideo localHistory(int videoId) {
        try {
            // Looks up the local history row by its vid column; findFirst gives null when there is
            // none, which the wait above keeps polling on.
            return new DatabaseHelper().getDb().findFirst(
                    com.lidroid.xutils.db.sqlite.Selector.from(LocalHistoryVideo.class).where("vid", "=", videoId));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fullScreenAndItsEpisodePopupPlayAnotherEpisode() throws Exception {
        openPlaying(105, video(1050101));
        TestSupport.idleUntil(() -> activity.getVideoPosterFragment().getEpisodeData() != null);
        // Full screen hides the poster container and shows the episode button, tv_anthology.
        activity.findViewById(R.id.btn_fullscreen).performClick();
        assertTrue(activity.isFullScreen());
        assertEquals(View.GONE, activity.findViewById(R.id.frag_poster_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_anthology).getVisibility());

        activity.findViewById(R.id.tv_anthology).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_anthology);
        View firstRow = list.getAdapter().getView(0, null, list);
        // The popup's rows hold six cells, and grid3 of row 0 is episode 3 of 第一季, 1050103.
        assertEquals("3", ((TextView) firstRow.findViewById(R.id.grid3).findViewById(R.id.tv_title)).getText().toString());
        firstRow.findViewById(R.id.grid3).performClick();
        TestSupport.idleUntil(() -> lastOf(played).endsWith("media/1050103.mp4") && videoView.isPlaying());

        // Back leaves full screen, closes the popup and shows the poster again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFullScreen());
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frag_poster_container).getVisibility());
    }

    @Test
    public void theFullScreenEpisodeListReachesTheLastEpisode() throws Exception {
        openPlaying(105, video(1050101));
        TestSupport.idleUntil(() -> activity.getVideoPosterFragment().getEpisodeData() != null);
        activity.findViewById(R.id.btn_fullscreen).performClick();
        activity.findViewById(R.id.tv_anthology).performClick();
        ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.lv_anthology);
        // 第一季: 20 of 24 loaded, six a row; the list's load-more fills its fourth row
        list.findViewById(R.id.layout_footer_content).performClick();
        TestSupport.idleUntil(() -> "24".equals(((TextView) list.getAdapter().getView(3, null, list)
                .findViewById(R.id.grid6).findViewById(R.id.tv_title)).getText().toString()));
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // A down, a move and an up 50 ms apart, with one move straight to the end point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void gesturesSeekAndSetTheVolumeAndATapTogglesTheControls() throws Exception {
        openPlaying(105, video(1050101));
        View player = (View) videoView.getParent();
        View controls = activity.findViewById(R.id.layout_controls);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // half the player's width forward is 45 s, and back again; neither drag is a tap
        float width = activity.getPlayerWidth();
        drag(player, 100, 200, 100 + width / 2, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45000, videoView.getCurrentPosition(), 100);
        drag(player, 100 + width / 2, 200, 100, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, videoView.getCurrentPosition(), 100);
        // A drag is not a tap, so the controls stay visible.
        assertEquals(View.VISIBLE, controls.getVisibility());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // From volume 0, a 200 px upward drag near the right edge gives the maximum, and the
        // volume overlay hides when the finger lifts.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        drag(player, width - 50, 300, width - 50, 100);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_touch_volume).getVisibility());

        // A drag that does not move counts as a tap and hides the controls.
        drag(player, 200, 200, 200, 200);
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void mobileDataPausesWithATipAndItsButtonResumes() throws Exception {
        openPlaying(105, video(1050101));
        // A connected mobile network given the type name MOBILE becomes the active network, and
        // the connectivity broadcast tells the activity.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Mobile data pauses playback and shows the tip; its play button resumes and hides it.
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_mobile_tip).getVisibility());

        activity.findViewById(R.id.btn_mobile_play).performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_mobile_tip).getVisibility());
    }

    @Test
    public void aDownloadedEpisodePlaysItsFile() throws Exception {
        // An empty file is enough, since the media info provider ignores the content.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1050101.mp4");
        assertTrue(file.createNewFile());
        DownloadInfo info = new DownloadInfo();
        info.setVideo_id(1050101);
        // A download row for 1050101 in the SUCCESS state points at the file.
        info.setState(HttpHandler.State.SUCCESS);
        info.setFileSavePath(file.getPath());
        DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).getDb().save(info);

        openPlaying(105, video(1050101));
        // The player opens the saved file's path instead of a network address.
        assertEquals(file.getPath(), lastOf(played));
    }

    @Test
    public void aRecommendedSerieIsPlayedInPlace() throws Exception {
        openPlaying(105, video(1050101));
        // Series id and video are set before reInit, as a recommendation's cell does.
        activity.setSerieId(119);
        activity.setCurrentVideo(video(1190103));
        activity.reInit();
        TestSupport.idleUntil(() -> lastOf(played).endsWith("media/1190103.mp4?format=normal") && videoView.isPlaying());
        // The activity's series object is replaced asynchronously, after the new address plays.
        TestSupport.idleUntil(() -> activity.getSerie() != null && activity.getSerie().getId() == 119);
        assertEquals(1190103, activity.getVideoPosterFragment().getCurrentVideo().getId());
    }

    /** The position in seconds the backend holds for user 1 and the video, -1 when none. */
    private static int backendPosition(int videoId) {
        // Reads page 1 of user 1's play histories and returns the position, in seconds, of the
        // entry whose video id matches.
        try {
            JSONArray rows = new JSONObject(HttpClient.doGet(ApiUrls.getVideoHistoryUrl(
                    "?page=1&user_id=1&access_token=token-user-1"))).getJSONArray("play_histories");
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getJSONObject("video").getInt("id") == videoId) {
                    return rows.getJSONObject(i).getInt("position");
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return -1;
    }

    @Test
    public void aLoggedInUsersPositionReachesTheBackend() throws Exception {
        User user = new User();
        user.setUserId("1");
        user.setAccessToken("token-user-1");
        ApplicationContext.user = user;
        try {
            openPlaying(105, video(1050101));
            play(20000);
            controller.pause();
            // 20000 ms of play is stored as 20 seconds.
            TestSupport.idleUntil(() -> backendPosition(1050101) == 20);
        } finally {
            // The static user is cleared even when the test fails, so later tests run logged out.
            ApplicationContext.user = null;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn
    public void theFailureTextsAndTheReplayButtonDoNotCoverEachOther() throws Exception {
        // A null media info means no address can play, so loading ends on the failure text.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null); // no address can be played
        open(105, video(1050101));
        TestSupport.idleUntil(() -> "加载视频…失败".equals(text(R.id.tv_load_video)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_replay).getVisibility());
        int[] shown = {R.id.iv_loading, R.id.tv_load_url, R.id.tv_load_video, R.id.btn_replay, R.id.tv_top_tip};
        // Each pair of the five shown views is checked once: 10 pairs, none may overlap.
        for (int i = 0; i < shown.length; i++) {
            for (int j = i + 1; j < shown.length; j++) {
                assertFalse(i + " covers " + j, Rect.intersects(onScreen(shown[i]), onScreen(shown[j])));
            }
        }
    }

    private Rect onScreen(int id) {
        // The view's bounds in screen coordinates, from its location and its measured size.
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void anUnresolvableAddressShowsTheErrorTip() {
        // A video with one web source at an address that cannot be resolved.
        TomatoVideo video = new TomatoVideo();
        video.setId(99999);
        ArrayList<VideoSource> sources = new ArrayList<>();
        VideoSource source = new VideoSource();
        source.setSource_url("http://127.0.0.1/nowhere");
        source.setProvider("web");
        sources.add(source);
        video.setVideoSourceList(sources);

        open(119, video);
        // Resolving fails: the address line ends in 失败, a toast shows, and nothing plays.
        TestSupport.idleUntil(() -> "获取视频地址…失败".equals(text(R.id.tv_load_url)));
        assertEquals("该视频被吃掉了，请观看其他视频", ShadowToast.getTextOfLatestToast());
        assertFalse(videoView.isPlaying());
    }
}
