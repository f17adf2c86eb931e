/*
 * Shows a video's poster side: a header with series title, running title, online count, danmu
 * switch and season bar, above an episode list that pages in more episodes. onActivityCreated
 * calls init, which loads the serie through FragmentDataCallback into onSerieLoaded, which then
 * requests the first episode page. refreshEpisodes turns episodeData into season names and episode
 * rows and passes the chosen season's videos to the VideoActivity. currentVideo, episodeData, meta
 * and the chosen season are shared by these steps; initialized is true after loadEpisodes and
 * false after onLoadMore.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.adapter.EpisodeAdapter;
import com.lorrono.baodiantvhd.json.entity.Episode;
import com.lorrono.baodiantvhd.json.entity.Meta;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.listener.VideoPlayListener;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncDataLoader;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;
import com.lorrono.baodiantvhd.util.PopupDialogManager;
import com.lorrono.baodiantvhd.view.EpisodeBarController;
import com.lorrono.baodiantvhd.view.LoadMoreListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 正片的预览界面
 */
public class VideoPosterFragment extends Fragment implements View.OnClickListener, VideoPlayListener,
        LoadMoreListView.OnLoadMoreListener, EpisodeBarController.SeasonChangeListener,
        EpisodeBarController.EpisodeActionCallback {

    View.OnTouchListener loadingTouchListener = new PosterTouchBlocker(this);
    LoadMoreListView episodeListView;
    CheckBox barrageSwitch;
    VideoActivity activity;
    EpisodeBarController seasonListView;
    /**
     * One Episode per season, its title used as the season name; the index into it is the season
     * chosen in seasonListView.
     */
    ArrayList<Episode> episodeData;
    EpisodeAdapter episodeAdapter;

    private Serie serie;
    private HorizontalScrollView moderatorsScroll;
    private TextView onlineNumberView;
    private View seasonListContainer;
    private TextView sendButton;
    private View loadingView;
    private View headerView;
    private TextView noDataView;
    private AsyncDataLoader serieLoader;
    private LayoutInflater layoutInflater;
    private View moderatorsView;
    private TomatoVideo currentVideo; // 点击的视频
    /**
     * Paging info of the chosen season's video list. It is set in refreshEpisodeGrid and read to
     * decide whether more pages remain.
     */
    private Meta meta;
    private TextView runningTitleView;
    private TextView seriesTitleView;
    private ImageView userIconView;
    /**
     * init compares this with the activity's serie id to skip reloading the same serie.
     */
    private int serieId;
    private EditText barrageInput;

    /**
     * Set while the no-data view is up, which makes the next init reload even for an unchanged
     * serie id.
     */
    boolean noDataShown = false;
    /**
     * refreshEpisodes re-picks the season, rebuilds season names and updates the player only while
     * this is true.
     */
    boolean initialized = true;

    /**
     * Compared with the serie's episode mode; any other value shows a plain list instead of rows
     * of ten.
     */
    public final int VIEW_MODE_GRID = 0X1;
    /**
     * Registered on the activity in onCreate and unregistered on it in onDestroy, so both calls
     * must reach the same activity.
     */
    private BroadcastReceiver connectivityReceiver = new PosterConnectivityReceiver(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must be a VideoActivity, or this cast throws ClassCastException.
        activity = (VideoActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serieLoader = new AsyncDataLoader();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(connectivityReceiver, filter);
        layoutInflater = LayoutInflater.from(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_poster, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            activity = (VideoActivity) getActivity();
        }
        // init needs the views bound in onViewCreated, which runs before this callback.
        init();
    }

    @Override
    public void onDestroy() {
        activity.unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == sendButton.getId()) {
            // Blank or whitespace-only input is ignored; the text sent is the untrimmed input.
            if (barrageInput.getText() != null && !"".equals(barrageInput.getText().toString().trim())) {
                hideSoftKeyboard(); // 隐藏软键盘
                String message = barrageInput.getText().toString();
                activity.sendDanmu(message);
                barrageInput.setText("");
            }
        }
    }

    @Override
    public void onLoadMore() {
        initialized = false;
        loadMoreSerieEpisode();
    }

    @Override
    public void onPlay(TomatoVideo video) {
        // Picking the video that is already current only shows a toast.
        if (video != null && currentVideo != null && video.getId() == currentVideo.getId()) {
            AppUtils.showToastFromBottom(getString(R.string.text_play_repetition));
            return;
        }
        currentVideo = video;
        // playCurrentVideo selects the season holding the new video before the player gets data;
        // the header is updated afterwards.
        playCurrentVideo();
        updateHeaderInfo();
    }

    @Override
    public void onSeasonChange(int season) {
        // Only the grid is redrawn for the new season and its index broadcast; season names and
        // player data stay as they are.
        seasonListView.setChoose(season);
        refreshEpisodeGrid();
        sendSeasonBroadcast(season);
    }


    private void bindViews(View view) {
        loadingView = view.findViewById(R.id.view_loading);
        loadingView.setOnTouchListener(loadingTouchListener);
        noDataView = (TextView) view.findViewById(R.id.tv_no_data);
        episodeListView = (LoadMoreListView) view.findViewById(R.id.lv_episode_list);
        sendButton = (TextView) view.findViewById(R.id.btn_send);
        barrageInput = (EditText) view.findViewById(R.id.edt_barrage_message);

        // header view
        headerView = layoutInflater.inflate(R.layout.lv_header_video_poster, null, false);
        episodeListView.addHeaderView(headerView);
        episodeAdapter = new EpisodeAdapter(this);
        episodeListView.setAdapter(episodeAdapter);
        episodeListView.setOnLoadMoreListener(this);
        runningTitleView = (TextView) headerView.findViewById(R.id.tv_running_title);
        seriesTitleView = (TextView) headerView.findViewById(R.id.tv_series_title);
        userIconView = (ImageView) headerView.findViewById(R.id.iv_user_icon);
        moderatorsScroll = (HorizontalScrollView) headerView.findViewById(R.id.item_moderators_msg_hs);

        // A moderators view set before these views were rebuilt is moved into the new scroll. A
        // View may have only one parent, so it is detached from the old one first, or addView
        // would throw IllegalStateException.
        if (moderatorsView != null) {
            moderatorsScroll.removeAllViews();
            ViewGroup viewParent = (ViewGroup) moderatorsView.getParent();
            if (viewParent != null) {
                viewParent.removeView(moderatorsView);
            }
            moderatorsScroll.addView(moderatorsView);
        }

        onlineNumberView = (TextView) headerView.findViewById(R.id.tv_online_number);
        barrageSwitch = (CheckBox) headerView.findViewById(R.id.swi_barrage_switch);
        seasonListContainer = headerView.findViewById(R.id.layout_header_season_list);

        // listeners
        barrageSwitch.setOnCheckedChangeListener(new DanmuSwitchListener(this));
        sendButton.setOnClickListener(this);

        // season list
        seasonListView = new EpisodeBarController(this, seasonListContainer, false);
        seasonListView.disableDownloadButton();
        seasonListView.disableShareButton();
    }

    public void init() {
        Logger.e("LOAD_DATA_TAG", "posterFragment--init()-------------------------------------------");

        // Loads only when the activity points at another serie or the last load ended with no
        // data; otherwise the loaded serie is kept.
        if (activity.getSerieId() != serieId || noDataShown) {
            serieId = activity.getSerieId();
            currentVideo = activity.getCurrentVideo();
            // A serie starts at its first season until its episodes show where the current video is.
            seasonListView.setChoose(0);

            // Without a network, the no-data view is shown and noDataShown makes the next init try
            // again.
            if (AppUtils.isNetworkAvailable()) {
                loadSerie();
            } else {
                showNoData();
            }
        } else {
            Logger.e("LOAD_DATA_TAG", "posterFragment--init()---------剧集信息已加载完成----------------------------------");
        }
    }

    private void loadSerie() {
        // hideNoData makes the list visible again while the request is pending.
        showLoading();
        hideNoData();
        String url = ApiUrls.getSerieUrl(serieId);
        serieLoader.loadSerieById(url, new FragmentDataCallback(this));
    }

    private void onSerieLoaded(ArrayList<?> serieData) {
        // Only the first element is used; a null list, an empty list or a null first element each
        // show the no-data view.
        if (serieData != null  && serieData.size() != 0) {
            serie = (Serie) serieData.get(0);
            if (serie == null) {
                showNoData();
            } else {
                // A video handed in by the activity takes precedence; otherwise the serie's own
                // video becomes current. Both the id and the video are written back to the
                // activity.
                if (currentVideo == null) {
                    currentVideo = serie.getVideo();
                }
                activity.setSerieId(serie.getId());
                activity.setCurrentVideo(currentVideo);
                if (getEpisodeMode() == VIEW_MODE_GRID) {
                    episodeListView.setSplitLineVisibility(View.VISIBLE);
                } else {
                    episodeListView.setSplitLineVisibility(View.GONE);
                }
                loadEpisodes();
                sendSerieLoadedBroadcast();
            }
        } else {
            showNoData();
        }
    }

    /**
     * Holds the fragment weakly so a pending load does not keep it alive; a result arriving after
     * it was collected is dropped.
     */
    private static class FragmentDataCallback implements AsyncDataLoader.ListCallback {
        private final WeakReference<VideoPosterFragment> fragmentRef;

        public FragmentDataCallback(VideoPosterFragment fragment) {
            fragmentRef = new WeakReference<VideoPosterFragment>(fragment);
        }

        @Override
        public void dataBack(ArrayList<?> result) {
            VideoPosterFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onSerieLoaded(result);
            }
        }
    }

    private void loadEpisodes() {
        // Marks a first load, so the following refreshEpisodes re-picks the season and updates the
        // player.
        initialized = true;
        AsyncHttpClient.getInstance().doGet(ApiUrls.getSerieEpisodeUrl(serieId), new PosterEpisodesCallback(this));
    }

    public void loadMoreSerieEpisode() {
        // Requests the page after meta's current one (pageNo 2 asks for page 3); meta must already
        // be set by refreshEpisodeGrid.
        int nextPage = meta.getPageNo() + 1;
        AsyncHttpClient.getInstance().doGet(ApiUrls.getSerieEpisodeUrl(serieId, nextPage), new PosterEpisodesUpdateCallback(this) );
    }

    /**
     * Must run with episodeData filled. Afterwards the season is broadcast, the header refreshed,
     * and download and share enabled.
     */
    final void refreshEpisodes() {
        boolean videoFound = false;

        // 根据video的ID来选择要显示的剧集
        if (initialized) {
            // Runs before refreshEpisodeGrid so the grid shows the season holding currentVideo.
            videoFound = parseEpisodeChoose();
        }
        refreshSeasonList();
        refreshEpisodeGrid();
        sendSeasonBroadcast(seasonListView.getChoose());

        if (initialized) {
            // videoFound decides whether the player gets data now or another page is fetched
            // first.
            updatePlayerData(videoFound);
        }

        updateHeaderInfo();
        seasonListView.enableDownloadButton();
        seasonListView.enableShareButton();
    }

    // 解析设置当前正在播放的剧集
    public boolean parseEpisodeChoose() {
        // Searches seasons in order and stops at the first video with the same id: that season is
        // chosen and currentVideo becomes the list's instance. With no episodes, no current video
        // or no match, the choice is left unchanged and false is returned.
        if (episodeData == null || episodeData.isEmpty() || currentVideo == null) {
            return false;
        }

        int length = episodeData.size();
        for (int i = 0; i < length; i++) {
            ArrayList<TomatoVideo> videoList = episodeData.get(i).getVideoList();
            int videoListLength = videoList.size();
            for (int j = 0; j < videoListLength; j++) {
                if (currentVideo.getId() == videoList.get(j).getId()) {
                    seasonListView.setChoose(i);
                    currentVideo = episodeData.get(i).getVideoList().get(j);
                    return true;
                }
            }
        }

        return false;
    }

    public void updatePlayerData(boolean find) {
        // Without a current video the player is not updated and no page is fetched.
        if (currentVideo == null) {
            return;
        }

        if (find) { // 要展示的Video(也是正在播放的Video)已找到，更新数据给播放器
            sendPlayerData();
        } else { // 正在播放的Video没有找到
            // While pages remain (pageNo < totalPages), the next page is requested instead of
            // sending data. On the last page the player gets the current season's list anyway.
            if (meta.getPageNo() < meta.getTotalPages()) {
                loadMoreSerieEpisode();
            } else {
                sendPlayerData(); // 更新完当前正在播放的剧集后，更新给播放器
            }
        }
    }

    final void showNoData() {
        // Also hides the loading view, so each no-data path ends with the overlay gone.
        noDataShown = true;
        noDataView.setVisibility(View.VISIBLE);
        episodeListView.setVisibility(View.GONE);
        hideLoading();
    }

    private void hideNoData() {
        noDataShown = false;
        noDataView.setVisibility(View.GONE);
        episodeListView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void playCurrentVideo() {
        // Picks the season holding currentVideo first, so the player gets that season's list.
        parseEpisodeChoose();
        sendPlayerData();
        activity.openVideo();
        episodeAdapter.notifyDataSetChanged();
    }

    /**
     * 更新正在播放的Video的播放数据
     */
    private void sendPlayerData() {
        // Needs a loaded serie and an entry in episodeData at the chosen season index.
        Bundle data = new Bundle();
        data.putInt("serie_id", serie.getId());
        data.putParcelable("current_video", currentVideo);
        data.putParcelableArrayList("current_video_list", episodeData.get(seasonListView.getChoose()).getVideoList());
        activity.updatePlayerData(data);
    }


    // 加载剧集表中应该显示的数据，指定了第几季，就是显示这一季的数据
    private void refreshEpisodeGrid() {
        // Grid mode splits the season's videos into rows of 10 and pads the last row with nulls.
        // For example, 23 videos give rows of 10, 10, and 3 plus 7 nulls, while 20 videos give two
        // full rows with no padding because modIndex is 0.
        ArrayList<TomatoVideo> videoList = episodeData.get(seasonListView.getChoose()).getVideoList();

        if (getEpisodeMode() == VIEW_MODE_GRID) {
            ArrayList<ArrayList<TomatoVideo>> videoGridData = new ArrayList<ArrayList<TomatoVideo>>();
            int spanCount = 10; // 每行的列数
            int videoCount = videoList.size();
            int modIndex = videoCount % spanCount;
            ArrayList<TomatoVideo> rowData = null;

            for (int i = 0; i < videoCount; i++) {
                if (i % spanCount == 0) {
                    rowData = new ArrayList<TomatoVideo>(spanCount); // 第index行的数据
                    videoGridData.add(rowData);
                }

                rowData.add(videoList.get(i));

                // 最后一行用空位补齐
                if (i == videoCount - 1 && modIndex != 0) {
                    for (int j = 0; j < spanCount - modIndex; j++) {
                        rowData.add(null);
                    }
                }
            }
            episodeAdapter.setGridData(videoGridData);
        } else {
            episodeAdapter.setVideoData(videoList);
        }
        // meta follows the chosen season, so load-more pages through that season. The list's
        // load-more stays on only while pageNo < totalPages.
        meta = episodeData.get(seasonListView.getChoose()).getVideoMeta();
        episodeListView.onLoadComplete(meta.getPageNo() < meta.getTotalPages());
    }


    // 刷新剧集部分的数据
    private void refreshSeasonList() {
        // On a load-more refresh the season names are kept.
        if (initialized) {
            List<String> seasonNames = new ArrayList<String>();
            for (Episode episode : episodeData) {
                seasonNames.add(episode.getTitle());
            }
            seasonListView.setData(seasonNames);
        }
    }

    public TomatoVideo getCurrentVideo() {
        return currentVideo;
    }

    public String getSeriesTitle(){
        return serie != null ? serie.getTitle() : "";
    }

    public Serie getSerie() {
        return serie;
    }

    public String getRunningTitle(){
        return currentVideo != null? currentVideo.getTitle() : "";
    }

    public int getEpisodeMode() {
        // Before a serie is loaded, the grid mode is assumed.
        return serie != null? serie.getEpisodeMode() : VIEW_MODE_GRID;
    }

    /**
     * Sets the video without re-picking its season or updating the player.
     */
    public void updateCurrentVideo(TomatoVideo currentVideo) {
        this.currentVideo = currentVideo;
        runningTitleView.setText(getRunningTitle());
        episodeAdapter.notifyDataSetChanged();
    }


    private void updateHeaderInfo() {
        // Requires a loaded serie; the online count shown is the serie's subtitles count.
        seriesTitleView.setText(serie.getTitle());
        runningTitleView.setText(getRunningTitle());
        onlineNumberView.setText(serie.getSubtitlesCount() + "");
    }

    public void changeDanmuSwitch(boolean open) {
        // Returns when the switch already has the wanted state, so setChecked is only called on an
        // actual change.
        if ((open && barrageSwitch.isChecked()) || !open && !barrageSwitch.isChecked()) {
            return;
        }
        barrageSwitch.setChecked(open);
    }

    private void hideSoftKeyboard() {
        // Uses the app context's input method service with the input's window token.
        InputMethodManager imm = (InputMethodManager) ApplicationContext.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(barrageInput.getWindowToken(), 0);
    }

    @Override
    public void showDownloadWindow() {
        // The broadcast action matches the one VideoRightFragment registers its download receiver
        // for.
        sendShowDownloadBroadcast();
    }

    @Override
    public void showSharePopupWindow() {
        PopupDialogManager.getInstance().showPopupDialog(activity, serie, layoutInflater, currentVideo);
    }


    /**
     * Kept so bindViews can reattach it after the header is rebuilt; the scroll must already exist
     * when this is called.
     */
    public void setItemModeratorsMsgView(View view) {
        moderatorsView = view;
        if (moderatorsView != null) {
            moderatorsScroll.removeAllViews();
            ViewGroup viewParent = (ViewGroup) moderatorsView.getParent();
            if (viewParent != null) {
                viewParent.removeView(moderatorsView);
            }
            moderatorsScroll.addView(moderatorsView);
        }
    }

    private void sendShowDownloadBroadcast(){
        Intent intent = new Intent();
        intent.setAction("com.lorrono.baodiantv.SHOW_OR_HIDE_DOWNLOAD");
        ApplicationContext.mContext.sendBroadcast(intent);
    }

    private void sendSerieLoadedBroadcast(){
        Intent intent = new Intent("com.lorrono.baodiantv.LOAD_SERIE_COMPLETE");
        ApplicationContext.mContext.sendBroadcast(intent);
    }

    private void sendSeasonBroadcast(int season) {
        Intent intent = new Intent();
        intent.setAction("com.lorrono.baodiantvhd.VIDEO_PLAYER_EPISODE_REFRESH");
        // The season index travels in the extra key episode_season_choosed.
        intent.putExtra("episode_season_choosed", season);
        ApplicationContext.mContext.sendBroadcast(intent);
    }
    public ArrayList<Episode> getEpisodeData(){
        return episodeData;
    }

    public boolean getIsInit(){
        return initialized;
    }

    public Meta getCurrentMeta(){
        return meta;
    }

    public int getSeasonChoosed(){
        return seasonListView.getChoose();
    }
}
