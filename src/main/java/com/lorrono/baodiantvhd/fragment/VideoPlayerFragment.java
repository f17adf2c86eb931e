/*
 * Plays one episode of the activity's serie with danmaku, quality choice, gestures and saved
 * progress. openVideo resets state, reads the saved position and calls requestPlayUrl, which plays
 * a finished download directly or asks a URL resolver chosen by urlRetryCount. Its result goes to
 * VideoUrlResultHandler. playerHandler carries the timed work: 1002 prepared, 1006 danmaku ready,
 * 1007 hide controls, 1008 speed ticks. Listener and task classes built with this fragment share
 * its package-private fields. History is saved on pause, on a user pause and once the video is
 * prepared; saveHistory and saveToLocalHistory pass one record between threads through a locked
 * field.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.danmaku.DanmakuJsonParser;
import com.lorrono.baodiantvhd.db.UserDao;
import com.lorrono.baodiantvhd.download.DownloadInfo;
import com.lorrono.baodiantvhd.download.DownloadService;
import com.lorrono.baodiantvhd.json.entity.LocalHistoryVideo;
import com.lorrono.baodiantvhd.json.entity.Meta;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.json.entity.VideoSource;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncDataLoader;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.DatabaseHelper;
import com.lorrono.baodiantvhd.util.FileUtils;
import com.lorrono.baodiantvhd.util.Logger;
import com.lorrono.baodiantvhd.view.AnthologyPopupWindow;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.android.JSONSource;
import master.flame.danmaku.ui.widget.DanmakuView;
import tv.danmaku.ijk.media.widget.VideoView;

/**
 * @ClassName: VideoPlayerFragment
 * @Description: 视频播放器（播放、弹幕、清晰度、全屏、选集、播放记录）
 */
public class VideoPlayerFragment extends Fragment implements View.OnClickListener,
        AnthologyPopupWindow.AnthologyView {

    private static final String TAG = "VideoPlayerFragment";

    /**
     * Set in onAttach by a cast, so the player works only inside VideoActivity.
     */
    VideoActivity activity;
    private View rootView;

    VideoView videoView;
    DanmakuView danmakuView;
    BaseDanmakuParser danmakuParser;
    Handler playerHandler;
    /**
     * playVideo removes it before posting, so at most one copy is queued; pauseVideo and openVideo
     * remove it.
     */
    Runnable progressUpdater;

    /**
     * Null until openVideo finds a video, and set back to null when the activity has none;
     * sendDanmu, saveVideoHistory and onPause check it.
     */
    TomatoVideo currentVideo;
    int serieId;
    /**
     * The selected season from the poster page; playNextEpisode walks it to find the episode after
     * the current one.
     */
    private ArrayList<TomatoVideo> currentVideoList;
    /**
     * Milliseconds; loaded from UserDao in openVideo and applied by onVideoPrepared.
     */
    int currentPosition;
    /**
     * Reset to 0 by openVideo. While it is 0, seekByGesture does nothing, and onVideoPrepared
     * cannot resume, because position < -2000 never holds.
     */
    int duration;
    String currentFormat = "normal";
    /**
     * Matched by substring in updateFormatViews, so one string can enable several entries.
     */
    String availableFormats = "normal";
    /**
     * Keeps the loading view and its texts from being reset when requestPlayUrl is called again
     * for a retry.
     */
    boolean loadingShown;
    /** 视频地址请求失败的重试次数 */
    int urlRetryCount;
    /**
     * Reset by openVideo but kept across requestPlayUrl calls that do not go through openVideo, so
     * onVideoPrepared leaves a user-paused video paused.
     */
    boolean pausedByUser;
    /**
     * Set by requestPlayUrl and read by loadDanmu; openVideo calls them in that order, so the flag
     * matches the current episode.
     */
    boolean playingLocalFile;
    long lastPlayedTime;
    long lastTrafficKb;
    /**
     * Byte count and time of the previous speed tick; updateSpeed divides the difference between
     * ticks by the elapsed time.
     */
    long lastSpeedTime;
    /**
     * true again on every openVideo and cleared by showSlowTip, so the slow-network tip can show
     * once per episode.
     */
    boolean slowTipPending = true;
    /** 弹幕列表为空 */
    boolean danmuListEmpty;
    /**
     * Set first in onDestroy; PlayerHandler drops every message once it is true.
     */
    boolean destroyed;
    /** 下一集在海报页加载更多之后播放 */
    boolean nextEpisodePending;

    // views
    View loadingLayout;
    ImageView loadingImage;
    TextView loadUrlText;
    TextView loadVideoText;
    private TextView speedText;
    TextView topTipText;
    View replayButton;
    View centerPlayButton;
    View mobileConnectTipLayout;
    View mobileConnectPlayButton;
    /**
     * Hidden by message 1007 five seconds after it is shown.
     */
    View controlsLayout;
    private TextView titleText;
    private TextView playButton;
    private TextView fullScreenButton;
    private TextView anthologyText;
    private TextView sendDanmuButton;
    private View sendDanmuLayout;
    private EditText sendDanmuInput;
    TextView definitionText;
    SeekBar progressSeekBar;
    TextView progressText;
    TextView maxText;
    ImageView danmuSwitchButton;
    ImageView danmuSettingButton;
    View touchVolumeLayout;
    View touchBrightnessLayout;
    View touchForwardLayout;
    private TextView touchForwardText;
    SeekBar touchVolumeSeekBar;
    SeekBar touchBrightnessSeekBar;

    /**
     * Created on first use, then reused; updateFormatViews does nothing until it exists.
     */
    PopupWindow formatPopup;
    PopupWindow danmuSettingPopup;
    AnthologyPopupWindow anthologyPopup;
    View.OnClickListener clickHelper;

    // gestures
    AudioManager audioManager;
    int initialVolume;
    int initialPosition;
    int initialBrightness;
    /**
     * The values from when the touch started; the change and seek helpers add the whole drag to
     * them, so a drag gives an absolute result instead of adding up step by step.
     */
    float touchStartX;
    float touchStartY;
    /** true: 这次触摸调节亮度（左半边） */
    boolean touchAdjustsBrightness;
    /** 横向已锁定（在拖动进度） */
    boolean horizontalLocked;
    /** 纵向已锁定（在调亮度或音量） */
    boolean verticalLocked;
    boolean seekingActive;

    // danmaku settings
    boolean topDanmuVisible;
    boolean bottomDanmuVisible;
    boolean r2lDanmuVisible;
    /**
     * Stored settings where 0 means use the default; initDanmuConfig maps each 0 to the library
     * value.
     */
    int textDanmuCount;
    float textDanmuSpeed;
    float textScaleSize;
    float textStrokeSize;
    float danmuScaleCurrent = 1.0f;

    private NetworkChangeReceiver networkChangeReceiver;
    /** saveHistory 生成、saveToLocalHistory 写入的本地播放记录 */
    private LocalHistoryVideo pendingLocalHistory;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (VideoActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler and runnable are built before any view exists, so later setup code can
        // schedule work on them.
        playerHandler = new PlayerHandler(this);
        progressUpdater = new ProgressUpdateRunnable(this);
        clickHelper = this;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Writes the library-wide DEFAULT config before any DanmakuView starts.
        initDanmuConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        networkChangeReceiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.lorrono.baodiantvhd.VIDEO_PLAYER_EPISODE_REFRESH");
        // Registered on the activity and unregistered in onDestroy.
        activity.registerReceiver(networkChangeReceiver, filter);
        // The intent extras are read after the layout's fragments are created, so they are
        // available from here on. Without a video the poster's updateCurrentVideos starts it.
        if (activity.getCurrentVideo() != null) {
            openVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (currentVideo != null && videoView.isPlaying()) {
            // The position is read before pausing so a later open resumes from this point.
            currentPosition = videoView.getCurrentPosition();
            pauseVideo();
        }
        // Saved even when nothing was playing; saveVideoHistory itself returns when there is no
        // video.
        saveVideoHistory();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (networkChangeReceiver != null) {
            activity.unregisterReceiver(networkChangeReceiver);
        }
        // Pending ticks, hides and progress updates are dropped before playback stops.
        playerHandler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        if (danmakuView != null) {
            danmakuView.release();
        }
        super.onDestroy();
    }

    private void initDanmuConfig() {
        SharedPreferences sp = ApplicationContext.sharepre;
        topDanmuVisible = sp.getBoolean("isTopDanmuVisible", true);
        bottomDanmuVisible = sp.getBoolean("isBottomDanmuVisible", true);
        r2lDanmuVisible = sp.getBoolean("isR2lDanmuVisible", true);
        textDanmuCount = sp.getInt("textDanmuCount", 0);
        textDanmuSpeed = sp.getFloat("textDanmuSpeed", 0f);
        textScaleSize = sp.getFloat("textScaleSize", 0f);
        textStrokeSize = sp.getFloat("textStrokeSize", 0f);
        DanmakuGlobalConfig config = DanmakuGlobalConfig.DEFAULT;
        config.setFTDanmakuVisibility(topDanmuVisible);
        config.setFBDanmakuVisibility(bottomDanmuVisible);
        config.setR2LDanmakuVisibility(r2lDanmuVisible);
        // 0 is auto (-1 for the config), 150 unlimited (0 for the config)
        config.setMaximumVisibleSizeInScreen(textDanmuCount == 0 ? -1 : textDanmuCount == 150 ? 0 : textDanmuCount);
        // A stored speed of 0 becomes factor 1.0, a stored stroke of 0 becomes 3.0, and a count of
        // 40 passes through unchanged.
        config.setScrollSpeedFactor(textDanmuSpeed == 0f ? 1.0f : textDanmuSpeed);
        config.setScaleTextSize(textScaleSize == 0f ? danmuScaleCurrent : textScaleSize);
        config.setDanmakuStyle(2, textStrokeSize == 0f ? 3.0f : textStrokeSize);
    }

    private void bindViews(View view) {
        videoView = (VideoView) view.findViewById(R.id.video_view);
        danmakuView = (DanmakuView) view.findViewById(R.id.danmaku_view);
        loadingLayout = view.findViewById(R.id.layout_loading);
        loadingImage = (ImageView) view.findViewById(R.id.iv_loading);
        loadUrlText = (TextView) view.findViewById(R.id.tv_load_url);
        loadVideoText = (TextView) view.findViewById(R.id.tv_load_video);
        speedText = (TextView) view.findViewById(R.id.tv_speed);
        topTipText = (TextView) view.findViewById(R.id.tv_top_tip);
        replayButton = view.findViewById(R.id.btn_replay);
        centerPlayButton = view.findViewById(R.id.btn_center_play);
        mobileConnectTipLayout = view.findViewById(R.id.layout_mobile_tip);
        mobileConnectPlayButton = view.findViewById(R.id.btn_mobile_play);
        controlsLayout = view.findViewById(R.id.layout_controls);
        titleText = (TextView) view.findViewById(R.id.tv_player_title);
        playButton = (TextView) view.findViewById(R.id.btn_play);
        fullScreenButton = (TextView) view.findViewById(R.id.btn_fullscreen);
        anthologyText = (TextView) view.findViewById(R.id.tv_anthology);
        sendDanmuButton = (TextView) view.findViewById(R.id.btn_show_send_danmu);
        sendDanmuLayout = view.findViewById(R.id.layout_send_danmu);
        sendDanmuInput = (EditText) view.findViewById(R.id.edt_danmu);
        definitionText = (TextView) view.findViewById(R.id.tv_definition);
        progressSeekBar = (SeekBar) view.findViewById(R.id.sb_progress);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        maxText = (TextView) view.findViewById(R.id.tv_max);
        danmuSwitchButton = (ImageView) view.findViewById(R.id.iv_danmu_switch);
        danmuSettingButton = (ImageView) view.findViewById(R.id.iv_danmu_setting);
        touchVolumeLayout = view.findViewById(R.id.layout_touch_volume);
        touchBrightnessLayout = view.findViewById(R.id.layout_touch_brightness);
        touchForwardLayout = view.findViewById(R.id.layout_touch_forward);
        touchForwardText = (TextView) view.findViewById(R.id.tv_touch_forward);
        touchVolumeSeekBar = (SeekBar) view.findViewById(R.id.sb_touch_volume);
        touchBrightnessSeekBar = (SeekBar) view.findViewById(R.id.sb_touch_brightness);

        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnErrorListener(new VideoPlayerErrorListener(this));
        videoView.setOnInfoListener(new VideoPlayerInfoListener(this));
        view.setOnTouchListener(new PlayerGestureTouchListener(this));
        progressSeekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(this));
        danmuSwitchButton.setOnClickListener(new DanmuSwitchClickListener(this));
        // isHideDanmu false, including the default when it was never saved, shows the switch as
        // on.
        setDanmuSwitch(!ApplicationContext.sharepre.getBoolean("isHideDanmu", false));
        topTipText.setOnClickListener(new NormalQualityClickListener(this));
        // The gesture volume bar uses the same range as the music stream.
        touchVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        replayButton.setOnClickListener(this);
        centerPlayButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        anthologyText.setOnClickListener(this);
        sendDanmuButton.setOnClickListener(this);
        definitionText.setOnClickListener(this);
        danmuSettingButton.setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_send_danmu).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_controls:
                // a tap on the player shows or hides the controls
                playerHandler.removeMessages(1007);
                if (controlsLayout.getVisibility() == View.VISIBLE) {
                    controlsLayout.setVisibility(View.GONE);
                } else {
                    controlsLayout.setVisibility(View.VISIBLE);
                    // Showing the controls schedules their hiding five seconds later; the earlier
                    // removeMessages keeps only the newest timer.
                    playerHandler.sendEmptyMessageDelayed(1007, 5000);
                }
                break;
            case R.id.btn_play:
            case R.id.btn_center_play:
                if (videoView.isPlaying()) {
                    pausedByUser = true;
                    pauseVideo();
                    // A user pause saves progress right away.
                    saveVideoHistory();
                } else {
                    pausedByUser = false;
                    playVideo();
                }
                break;
            case R.id.btn_replay:
                // Replay reopens the episode from its saved position.
                openVideo();
                break;
            case R.id.btn_fullscreen:
                if (activity.isFullScreen()) {
                    activity.zoomPlay();
                } else {
                    activity.fullScreenPlay();
                }
                break;
            case R.id.btn_back:
                // In full screen, back first returns to the small player; only outside full screen
                // does it leave the activity.
                if (activity.isFullScreen()) {
                    activity.zoomPlay();
                } else {
                    activity.exit();
                }
                break;
            case R.id.tv_definition:
                showFormatPopup();
                break;
            case R.id.iv_danmu_setting:
                showDanmuSettingPopup();
                break;
            case R.id.tv_anthology:
                showAnthologyPopup();
                break;
            case R.id.btn_show_send_danmu:
                sendDanmuLayout.setVisibility(View.VISIBLE);
                sendDanmuInput.requestFocus();
                break;
            case R.id.btn_send_danmu:
                String text = sendDanmuInput.getText().toString();
                // Only non-blank text is sent, and it is sent as typed, untrimmed.
                if (!"".equals(text.trim())) {
                    sendDanmu(text);
                    sendDanmuInput.setText("");
                    hideSendDanmuView();
                }
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ 播放

    /**
     * 播放 activity 当前的视频（地址请求 + 弹幕）
     */
    public void openVideo() {
        // The episode always comes from the activity, never from this fragment's own list.
        TomatoVideo video = activity.getCurrentVideo();
        if (video == null) {
            // a serie without a video yet: the poster's updateCurrentVideos starts it
            videoView.stopPlayback();
            currentVideo = null;
            return;
        }
        serieId = activity.getSerieId();
        currentVideo = video;
        titleText.setText(video.getTitle());
        // Timers of the previous episode are cancelled so they cannot act on the new one.
        playerHandler.removeCallbacks(progressUpdater);
        playerHandler.removeMessages(1007);
        playerHandler.removeMessages(1009);
        // Stopping before the new URL is requested keeps the old stream from playing under the
        // loading view.
        videoView.stopPlayback();
        pausedByUser = false;
        slowTipPending = true;
        // Count 0 makes requestPlayUrl start with the MP4 resolver.
        urlRetryCount = 0;
        loadingShown = false;
        duration = 0;
        progressSeekBar.setProgress(0);
        progressSeekBar.setSecondaryProgress(0);
        progressText.setText(AppUtils.formatMMss(0));
        maxText.setText(AppUtils.formatMMss(0));
        // 从上次的播放位置继续
        currentPosition = UserDao.getVideoHistoryPosition(video.getId(), serieId);
        // The URL request comes before loadDanmu because loadDanmu reads playingLocalFile.
        requestPlayUrl(video);
        loadDanmu(video.getId());
    }

    /**
     * 请求视频播放地址：已下载的视频直接播放本地文件，其余按 currentFormat 解析地址
     */
    void requestPlayUrl(TomatoVideo video) {
        currentVideo = video;
        hideTopTip();
        replayButton.setVisibility(View.GONE);
        // Only the first call after openVideo resets the loading texts; retries keep them.
        if (!loadingShown) {
            loadingShown = true;
            loadUrlText.setText("获取视频地址…");
            loadVideoText.setText("");
            showLoadingView();
        }
        String localFile = getDownloadedFile(video);
        playingLocalFile = localFile != null;
        if (playingLocalFile) {
            loadUrlText.setText("获取视频地址…成功");
            // A local file is played by path, with no source and no headers.
            startPlayback(localFile, "", null);
            return;
        }
        // the retries go through the other resolvers
        AsyncDataLoader loader = new AsyncDataLoader();
        VideoUrlResultHandler handler = new VideoUrlResultHandler(this, video);
        // Count 0 uses the MP4 resolver, 1 the M3U8 resolver, and 2 or more the PC resolver, so a
        // third failure and every later one stays on the PC resolver.
        if (urlRetryCount == 0) {
            loader.getMP4Url(video, currentFormat, handler);
        } else if (urlRetryCount == 1) {
            loader.getM3U8Url(video, currentFormat, handler);
        } else {
            loader.getPCUrl(video, currentFormat, handler);
        }
    }

    private String getDownloadedFile(TomatoVideo video) {
        try {
            // The first download record with this video id decides the result.
            DownloadInfo info = DownloadService.getDownloadManager(ApplicationContext.mContext).getDb()
                    .findFirst(Selector.from(DownloadInfo.class).where("video_id", "=", video.getId()));
            // Only a finished download whose file still exists counts; any other state falls back
            // to streaming.
            if (info != null && info.getState() == HttpHandler.State.SUCCESS
                    && info.getFileSavePath() != null && new File(info.getFileSavePath()).exists()) {
                return info.getFileSavePath();
            }
        } catch (DbException e) {
            // A database error also falls back to streaming.
            e.printStackTrace();
        }
        return null;
    }

    void startPlayback(String url, String source, Map<String, String> headers) {
        Logger.i(TAG, "startPlayback source = " + source + " url = " + url);
        loadVideoText.setText("加载视频…");
        // Headers from the resolver need setVideoURI; a plain path or URL uses setVideoPath.
        if (headers != null && !headers.isEmpty()) {
            videoView.setVideoURI(Uri.parse(url), headers);
        } else {
            videoView.setVideoPath(url);
        }
    }

    /** 1002: 视频已准备好 */
    void onVideoPrepared() {
        hideLoadingView();
        // a position at the very end starts the episode again
        if (currentPosition > 0 && currentPosition < duration - 2000) {
            videoView.seekTo(currentPosition);
        } else {
            currentPosition = 0;
        }
        // An unprepared danmaku view is not seeked here; startDanmaku starts it from the video's
        // position later.
        if (danmakuView.isPrepared()) {
            danmakuView.seekTo((long) currentPosition);
        }
        if (pausedByUser) {
            pauseVideo();
        } else {
            playVideo();
        }
        controlsLayout.setVisibility(View.VISIBLE);
        playerHandler.sendEmptyMessageDelayed(1007, 5000);
        // Saved once playback is ready, so opening an episode counts as watching it.
        saveVideoHistory();
    }

    void playVideo() {
        videoView.start();
        playButton.setText(R.string.player_pause);
        centerPlayButton.setVisibility(View.GONE);
        if (danmakuView.isPrepared()) {
            // Danmaku only resumes when it is prepared; otherwise startDanmaku handles it.
            danmakuView.resume();
        }
        playerHandler.removeCallbacks(progressUpdater);
        playerHandler.post(progressUpdater);
    }

    void pauseVideo() {
        videoView.pause();
        playButton.setText(R.string.player_play);
        centerPlayButton.setVisibility(View.VISIBLE);
        if (danmakuView.isPrepared()) {
            danmakuView.pause();
        }
        playerHandler.removeCallbacks(progressUpdater);
    }

    /**
     * 播放列表中的下一集；userAction 为 true 时没有下一集会提示
     */
    void playNextEpisode(boolean userAction) {
        TomatoVideo next = null;
        if (currentVideoList != null && currentVideo != null) {
            // The loop stops one short of the end, so the last item never has a next. With ids 11,
            // 12, 13, current 12 gives 13, while current 13, or an id not in the list, gives null.
            for (int i = 0; i < currentVideoList.size() - 1; i++) {
                if (currentVideoList.get(i).getId() == currentVideo.getId()) {
                    next = currentVideoList.get(i + 1);
                    break;
                }
            }
        }
        Meta meta = activity.getVideoPosterFragment().getCurrentMeta();
        if (next == null && meta != null && meta.getPageNo() < meta.getTotalPages()) {
            // the season goes on past the loaded page: the poster loads more, then the next plays
            nextEpisodePending = true;
            activity.getVideoPosterFragment().episodeListView.onLoadMore();
            return;
        }
        if (next == null) {
            Logger.d(TAG, "没有下一集");
            // Playback pauses at the end of the list even when the user did not ask.
            pauseVideo();
            if (userAction) {
                AppUtils.showToastFromBottom("已经是最后一集了");
            }
            return;
        }
        activity.updateVideoDetail(next);
        // openVideo plays whatever activity.getCurrentVideo returns, so the activity must be
        // updated first.
        openVideo();
    }

    /**
     * 海报页传来的剧集数据：serie_id、current_video、current_video_list（所选季）
     */
    public void updateCurrentVideos(Bundle args) {
        serieId = args.getInt("serie_id");
        currentVideoList = args.getParcelableArrayList("current_video_list");
        TomatoVideo video = args.getParcelable("current_video");
        // Computed before anything changes, so only the first update while nothing is playing
        // starts playback.
        boolean first = currentVideo == null;
        // The same episode only swaps in the newer object; a different episode in the bundle does
        // not change what is playing.
        if (video != null && currentVideo != null && video.getId() == currentVideo.getId()) {
            currentVideo = video;
        }
        // nothing was playing yet: the serie's video starts now
        if (first && video != null) {
            openVideo();
        }
    }

    void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Posted so the animation starts after the image has been laid out.
        loadingImage.post(new LoadingAnimationStarter(this));
    }

    void hideLoadingView() {
        loadingLayout.setVisibility(View.GONE);
        loadingImage.post(new LoadingAnimationStopper(this));
    }

    void hideTopTip() {
        topTipText.setVisibility(View.GONE);
    }

    /** 1009: 网速慢，提示切换标清 */
    void showSlowTip() {
        slowTipPending = false;
        topTipText.setText("网速较慢，点击切换到标清");
        topTipText.setVisibility(View.VISIBLE);
    }

    /** 1004: 按服务器给出的清晰度显示可选项 */
    void updateFormatViews() {
        if (formatPopup == null) {
            return;
        }
        View content = formatPopup.getContentView();
        content.findViewById(R.id.format_normal).setVisibility(View.VISIBLE);
        // availableFormats normal,high shows normal and high and hides the other three; normal is
        // always shown.
        content.findViewById(R.id.format_high).setVisibility(availableFormats.contains("high") ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.format_super).setVisibility(availableFormats.contains("超清") ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.format_super_super).setVisibility(availableFormats.contains("720p") ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.format_real).setVisibility(availableFormats.contains("real") ? View.VISIBLE : View.GONE);
    }

    private void showFormatPopup() {
        if (formatPopup == null) {
            View content = LayoutInflater.from(activity).inflate(R.layout.popup_video_format, null);
            VideoFormatClickListener listener = new VideoFormatClickListener(this);
            content.findViewById(R.id.format_normal).setOnClickListener(listener);
            content.findViewById(R.id.format_high).setOnClickListener(listener);
            content.findViewById(R.id.format_super).setOnClickListener(listener);
            content.findViewById(R.id.format_super_super).setOnClickListener(listener);
            content.findViewById(R.id.format_real).setOnClickListener(listener);
            formatPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            formatPopup.setOutsideTouchable(true);
        }
        updateFormatViews();
        formatPopup.showAsDropDown(definitionText);
    }

    void reportVideoError(String videoId) {
        loadUrlText.setText("获取视频地址…失败");
        // On failure the spinner stops but the failed text stays, and the video id is reported to
        // the server.
        loadingImage.post(new LoadingAnimationStopper(this));
        AsyncHttpClient.getInstance().doGet(ApiUrls.getVideoErrorReportUrl(videoId), new PostErrorCallback(this));
    }

    // ------------------------------------------------------------------ 网速

    long getTrafficKb() {
        long bytes = TrafficStats.getTotalRxBytes();
        // This is the device-wide received byte count in KB; an unsupported counter gives 0.
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes / 1024;
    }

    void startSpeedMonitor() {
        playerHandler.removeMessages(1008);
        // Existing ticks are removed first, so only one chain of speed ticks runs.
        playerHandler.sendEmptyMessageDelayed(1008, 1000);
    }

    void stopSpeedMonitor() {
        playerHandler.removeMessages(1008);
        speedText.setText("");
    }

    /** 1008: 缓冲时每秒显示一次网速 */
    void updateSpeed() {
        long now = System.currentTimeMillis();
        long kb = getTrafficKb();
        long ms = now - lastSpeedTime;
        if (ms > 0) {
            // From 5000 KB to 5600 KB in 1000 ms shows 600KB/s; a zero interval skips the text but
            // still updates the baseline.
            speedText.setText((kb - lastTrafficKb) * 1000 / ms + "KB/s");
        }
        lastTrafficKb = kb;
        lastSpeedTime = now;
        // Each tick schedules the next until stopSpeedMonitor removes it.
        playerHandler.sendEmptyMessageDelayed(1008, 1000);
    }

    // ------------------------------------------------------------------ 手势

    int getSystemBrightness() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // A window brightness from 0 to 1 is scaled to 0 to 255; a negative value means the window
        // has no override, so the system setting is read, defaulting to 255.
        if (lp.screenBrightness >= 0) {
            return (int) (lp.screenBrightness * 255);
        }
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    void setScreenBrightness(int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // This changes only this window, not the system setting.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }

    void increaseBrightness(float px) {
        // A drag over the full player height changes brightness by 255; 200 px on a 1000 px player
        // gives +51.
        changeBrightness((int) (px * 255 / rootView.getHeight()));
    }

    void decreaseBrightness(float px) {
        changeBrightness(-(int) (px * 255 / rootView.getHeight()));
    }

    private void changeBrightness(int change) {
        // The gesture never sets brightness below 25 or above 255.
        int brightness = Math.max(25, Math.min(255, initialBrightness + change));
        setScreenBrightness(brightness);
        touchBrightnessSeekBar.setProgress(brightness);
        touchBrightnessLayout.setVisibility(View.VISIBLE);
    }

    void increaseVolume(float px) {
        changeVolume(px);
    }

    void decreaseVolume(float px) {
        changeVolume(-px);
    }

    private void changeVolume(float px) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A full-height drag changes volume by the stream maximum; with maximum 15 on a 1000 px
        // player, 500 px adds 7, clamped to 0 through 15.
        int volume = Math.max(0, Math.min(max, initialVolume + (int) (px * max / rootView.getHeight())));
        // Flag 0 sets the volume without the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        touchVolumeSeekBar.setProgress(volume);
        touchVolumeLayout.setVisibility(View.VISIBLE);
    }

    void seekForward(float px) {
        seekByGesture(px);
    }

    void seekBackward(float px) {
        seekByGesture(-px);
    }

    /** a drag across the whole player moves 90 s */
    private void seekByGesture(float px) {
        if (duration <= 0) {
            return;
        }
        // On a 1920 px player, a 960 px drag moves 45000 ms from the start position.
        int position = initialPosition + (int) (px * 90000 / activity.getPlayerWidth());
        // Clamped so a gesture seek never lands in the last 2 s, which onVideoPrepared would treat
        // as finished.
        position = Math.max(0, Math.min(duration - 2000, position));
        videoView.seekTo(position);
        if (danmakuView.isPrepared()) {
            danmakuView.seekTo((long) position);
        }
        currentPosition = position;
        progressSeekBar.setProgress(position);
        touchForwardText.setText(AppUtils.formatMMss(position / 1000) + "/" + AppUtils.formatMMss(duration / 1000));
        touchForwardLayout.setVisibility(View.VISIBLE);
    }

    // ------------------------------------------------------------------ 弹幕

    void loadDanmu(int videoId) {
        if (danmakuView.isPrepared()) {
            // The old episode's comments are released before the new ones load.
            danmakuView.release();
        }
        // a downloaded episode played from its file reads the comments saved with it
        File saved = new File(FileUtils.getJsonCacheDire(), videoId + ".json");
        new Thread(new LoadDanmakuRunnable(this, ApiUrls.getDanmuUrl(videoId),
                playingLocalFile && saved.exists() ? saved : null)).start();
    }

    BaseDanmakuParser parseDanmu(InputStream in) {
        // A null stream or a parse error gives DefaultDanmakuParser, so the view always gets a
        // parser.
        if (in == null) {
            return new DefaultDanmakuParser(this);
        }
        try {
            return new DanmakuJsonParser().load(new JSONSource(in));
        } catch (Exception e) {
            e.printStackTrace();
            return new DefaultDanmakuParser(this);
        }
    }

    /** 1006: 弹幕已准备好，跟上视频的进度 */
    void startDanmaku() {
        // Starts at the video's current position and pauses at once if the video is paused,
        // keeping both in step.
        danmakuView.start(videoView.getCurrentPosition());
        if (!videoView.isPlaying()) {
            danmakuView.pause();
        }
    }

    /** 弹幕开关按钮的图标和状态 */
    void setDanmuSwitch(boolean on) {
        // The tag keeps the state next to the icon, as on or off.
        danmuSwitchButton.setTag(on ? "on" : "off");
        danmuSwitchButton.setImageResource(on ? R.drawable.icon_danmu_show : R.drawable.icon_danmu_hide);
    }

    /**
     * 海报页的弹幕开关切换了
     */
    public void changeDanmuSwitch(boolean on) {
        setDanmuSwitch(on);
        // Only a real change of visibility shows or hides, so a repeated switch does not rewrite
        // the preference.
        if (on && !danmakuView.isShown()) {
            showDanmu();
        } else if (!on && danmakuView.isShown()) {
            hideDanmu();
        }
    }

    void showDanmu() {
        danmakuView.show();
        // The saved flag is read back in bindViews the next time the player is built.
        ApplicationContext.sharepre.edit().putBoolean("isHideDanmu", false).commit();
    }

    void hideDanmu() {
        danmakuView.hide();
        ApplicationContext.sharepre.edit().putBoolean("isHideDanmu", true).commit();
    }

    /**
     * 发送文字弹幕：立即显示在屏幕上并提交到服务器
     */
    public void sendDanmu(String text) {
        if (currentVideo == null) {
            return;
        }
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, danmakuView.getWidth());
        DanmakuFactory.fillText(danmaku, text);
        // Shown 500 ms after the view's current time, so it enters the screen right after sending.
        danmaku.time = danmakuView.getCurrentTime() + 500;
        // Scaled by density: at density 2.0 the size is 25 × 1.4 = 35.
        danmaku.textSize = 25 * (getResources().getDisplayMetrics().density - 0.6f);
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = Color.BLACK;
        danmakuView.addDanmaku(danmaku);
        new AsyncDataLoader().SendTextDanmu(new SubtitleDataListener(this), currentVideo.getId(),
                videoView.getCurrentPosition() / 1000, 25, 1, 16777215, text);
    }

    public boolean isShowSendDanmu() {
        return sendDanmuLayout.getVisibility() == View.VISIBLE;
    }

    public void hideSendDanmuView() {
        sendDanmuLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sendDanmuInput.getWindowToken(), 0);
    }

    private void showDanmuSettingPopup() {
        // The settings button toggles the popup; a new popup is built each time it opens.
        if (danmuSettingPopup != null && danmuSettingPopup.isShowing()) {
            danmuSettingPopup.dismiss();
            return;
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_danmu_setting, (ViewGroup) rootView, false);
        ImageView topView = (ImageView) content.findViewById(R.id.iv_danmu_top);
        ImageView bottomView = (ImageView) content.findViewById(R.id.iv_danmu_bottom);
        ImageView scrollView = (ImageView) content.findViewById(R.id.iv_danmu_scroll);
        // A visible kind shows the normal icon; a hidden kind shows the selected one.
        topView.setImageResource(topDanmuVisible ? R.drawable.danmu_setting_top_normal : R.drawable.danmu_setting_top_selected);
        bottomView.setImageResource(bottomDanmuVisible ? R.drawable.danmu_setting_bottom_normal : R.drawable.danmu_setting_bottom_selected);
        scrollView.setImageResource(r2lDanmuVisible ? R.drawable.danmu_setting_scroll_normal : R.drawable.danmu_setting_scroll_selected);
        topView.setOnClickListener(new TopDanmuToggleListener(this, topView));
        bottomView.setOnClickListener(new BottomDanmuToggleListener(this, bottomView));
        scrollView.setOnClickListener(new R2lDanmuToggleListener(this, scrollView));

        initSettingSeekBar(content, R.id.sb_danmu_count, textDanmuCount,
                new DanmuCountSeekBarListener(this, (TextView) content.findViewById(R.id.tv_danmu_count)));
        // Float settings go to the bars times 100, so a speed of 1.2 sets progress 120.
        initSettingSeekBar(content, R.id.sb_danmu_speed, (int) (textDanmuSpeed * 100),
                new DanmuSpeedSeekBarListener(this, (TextView) content.findViewById(R.id.tv_danmu_speed)));
        initSettingSeekBar(content, R.id.sb_text_scale, (int) (textScaleSize * 100),
                new TextScaleSeekBarListener(this, (TextView) content.findViewById(R.id.tv_text_scale)));
        initSettingSeekBar(content, R.id.sb_text_stroke, (int) (textStrokeSize * 100),
                new TextStrokeSeekBarListener(this, (TextView) content.findViewById(R.id.tv_text_stroke)));
        SeekBar brightnessBar = (SeekBar) content.findViewById(R.id.sb_brightness);
        brightnessBar.setProgress(getSystemBrightness());
        brightnessBar.setOnSeekBarChangeListener(new BrightnessSeekBarListener(this));
        SeekBar volumeBar = (SeekBar) content.findViewById(R.id.sb_volume);
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
        content.findViewById(R.id.btn_danmu_setting_close).setOnClickListener(new DanmuPopupCloseListener(this));

        danmuSettingPopup = new PopupWindow(content, content.getLayoutParams().width,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        danmuSettingPopup.setOutsideTouchable(true);
        danmuSettingPopup.setAnimationStyle(R.style.pop_up_danmu_setting_anim);
        danmuSettingPopup.setOnDismissListener(new DanmuSettingDismissListener(this));
        danmuSettingPopup.showAtLocation(rootView, Gravity.RIGHT | Gravity.TOP, 0, 0);
        danmuSettingButton.setImageResource(R.drawable.icon_danmu_setting_selected);
    }

    private void initSettingSeekBar(View content, int id, int progress, SeekBar.OnSeekBarChangeListener listener) {
        SeekBar seekBar = (SeekBar) content.findViewById(id);
        // The listener is set before the progress, so the label code sees the stored value.
        seekBar.setOnSeekBarChangeListener(listener);
        seekBar.setProgress(progress);
        // the label shows the stored value from the start, 0 included
        listener.onProgressChanged(seekBar, progress, false);
    }

    // ------------------------------------------------------------------ 全屏、选集

    public void fullScreenPlay() {
        activity.hideStatusBar();
        fullScreenButton.setText(R.string.player_zoom);
        anthologyText.setVisibility(View.VISIBLE);
        // The episode and send-danmaku buttons appear only in full screen; zoomPlay hides them
        // again.
        sendDanmuButton.setVisibility(View.VISIBLE);
    }

    public void zoomPlay() {
        fullScreenButton.setText(R.string.player_fullscreen);
        anthologyText.setVisibility(View.GONE);
        sendDanmuButton.setVisibility(View.GONE);
        sendDanmuLayout.setVisibility(View.GONE);
        // Leaving full screen also closes an open episode popup.
        if (anthologyPopup != null && anthologyPopup.isShowing()) {
            anthologyPopup.dismiss();
        }
    }

    private void showAnthologyPopup() {
        if (anthologyPopup != null && anthologyPopup.isShowing()) {
            anthologyPopup.dismiss();
            return;
        }
        // A new popup is built each time it opens, using the poster page's episode data.
        anthologyPopup = new AnthologyPopupWindow(activity, activity.getVideoPosterFragment(), this);
        anthologyPopup.show(rootView);
        updateAnthologyTextColor();
    }

    @Override
    public void updateAnthologyTextColor() {
        // The label is highlighted while the popup is open and white otherwise.
        anthologyText.setTextColor(anthologyPopup != null && anthologyPopup.isShowing()
                ? Color.parseColor("#fe8182") : Color.WHITE);
    }

    // ------------------------------------------------------------------ 播放记录

    /**
     * 保存播放位置：本地（UserDao，未登录时还有本地观看记录），登录时同时上传
     */
    void saveVideoHistory() {
        if (currentVideo == null) {
            return;
        }
        // Both tasks run asynchronously; the upload runs only for a logged-in user.
        new SaveHistoryTask(this).execute();
        if (ApplicationContext.user != null) {
            new UploadHistoryTask(this).execute();
        }
    }

    /**
     * 生成本地观看记录（未登录时），由 saveToLocalHistory 写入
     */
    void saveHistory(TomatoVideo video, int position) {
        LocalHistoryVideo history = new LocalHistoryVideo();
        history.setVid(video.getId());
        history.setSerieId(serieId);
        history.setTitle(video.getTitle());
        // The percent field stores the position as mm:ss text: 125000 ms becomes the text for 125
        // s.
        history.setPercent(AppUtils.formatMMss(position / 1000));
        history.setCurrentTimeMillis(System.currentTimeMillis());
        history.setSubtitlesCount(video.getSubtitlesCount());
        if (video.getImageurls() != null) {
            history.setImageurls_url(video.getImageurls().getUrl());
        }
        // Only the first source is kept in the record.
        if (video.getVideoSourceList() != null && !video.getVideoSourceList().isEmpty()) {
            VideoSource source = video.getVideoSourceList().get(0);
            history.setSource_url(source.getSource_url());
            history.setDirect_url(source.getDirect_url());
            history.setProvider(source.getProvider());
        }
        synchronized (this) {
            // Under the lock, a newer record replaces one that has not been written yet, so only
            // the latest is saved.
            pendingLocalHistory = history;
        }
    }

    /**
     * 写入待保存的本地观看记录
     */
    void saveToLocalHistory() {
        LocalHistoryVideo history;
        synchronized (this) {
            history = pendingLocalHistory;
            // Taken and cleared in one locked step, so each record is written at most once; the
            // database write runs outside the lock.
            pendingLocalHistory = null;
        }
        if (history != null) {
            try {
                new DatabaseHelper().getDb().saveOrUpdate(history);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
