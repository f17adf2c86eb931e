/*
 * A screen for picking episodes of the season chosen in the poster fragment and queueing them for
 * offline caching. Episode data, the season index and the paging metadata all come from
 * posterFragment; changeEpisodeData feeds the adapter, as a flat list or as rows of five in grid
 * mode. The cache button checks the network and the non-Wi-Fi setting, then shows a spinner,
 * schedules a delayed runnable and starts a batch runnable on a background thread.
 * preDownloadComplete closes the spinner, clears the selection and starts the download manager.
 * The check-all layout's tag holds the selection state as "true" or "false", and
 * updateDownloadCount keeps it in step.
 */
package com.lorrono.baodiantvhd.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.adapter.DownloadEpisodeAdapter;
import com.lorrono.baodiantvhd.listener.PageChangeListener;
import com.lorrono.baodiantvhd.download.DownloadManager;
import com.lorrono.baodiantvhd.download.DownloadService;
import com.lorrono.baodiantvhd.json.entity.Episode;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.view.EpisodeBarController;
import com.lorrono.baodiantvhd.view.LoadMoreListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VideoDownloadFragment extends Fragment implements View.OnClickListener {
	/**
	 * Tag values stored on checkAllLayout; onClick compares the tag's string against trueValue to
	 * decide whether to select or deselect all.
	 */
	private final String trueValue = "true";
	private final String falseValue = "false";

	private View headerView ;
	LayoutInflater mInflater ;
	private View rootView;

	private TextView cacheButton;
	DownloadEpisodeAdapter episodeAdapter;
	private EpisodeBarController seasonHeader;

	private ImageView checkAllIcon;
	private TextView checkAllText;
	private LinearLayout checkAllLayout;
	private LoadMoreListView episodeListView;
	private ImageButton closeButton;
    private TextView storageSpaceText;

	/**
	 * Cleared once the season titles have been filled, so later initData calls keep the header's
	 * titles instead of rebuilding them.
	 */
	private boolean episodeTitlesPending = true;

	/**
	 * Created on the first batch and reused for later ones.
	 */
	ProgressDialog progressDialog = null ;

	private final String logTag = "VideoDownloadFragment";
	/**
	 * Registered in onCreate and unregistered in onDestroy on the application context, so it keeps
	 * receiving while the view is gone, for as long as the fragment exists.
	 */
	private BroadcastReceiver receiver = new DownloadBroadcastReceiver(this);
	VideoPosterFragment posterFragment;
	private VideoActivity activity;
	private PageChangeListener pageChangeListener;
    DownloadManager downloadManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a VideoActivity; onCreate depends on this
        // field for the inflater and posterFragment.
        this.activity = (VideoActivity) getActivity();
    }

    @Override
     public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadManager = DownloadService.getDownloadManager(ApplicationContext.mContext);
        mInflater = LayoutInflater.from(activity);
        posterFragment=activity.getVideoPosterFragment();
		//注册广播
		IntentFilter filter = new IntentFilter("com.lorrono.baodiantvhd.VIDEO_PLAYER_EPISODE_REFRESH");
		filter.addAction("com.lorrono.baodiantv.DOWNLOAD_STATE_CHANGED");
		filter.addAction("com.lorrono.baodiantv.PRE_DOWNLOAD_COMPLETE");
		filter.addAction("com.lorrono.baodiantv.DOWNLOAD_INFO_UNSUPPORT");
		// Unregistering must use this same context; doing it without a matching registration
		// throws IllegalArgumentException.
		ApplicationContext.mContext.registerReceiver(receiver, filter);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_video_download, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run before initData, which uses seasonHeader and episodeAdapter created here.
		setupViews();
		//初始化位置
		initData(posterFragment.getSeasonChoosed());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ApplicationContext.mContext.unregisterReceiver(receiver);
	}

	private void setupViews() {
		initViews();
		headerView = mInflater.inflate(R.layout.header_season_list, null);
		episodeAdapter = new DownloadEpisodeAdapter(posterFragment, this);
		episodeListView.setAdapter(episodeAdapter);
		episodeListView.addHeaderView(headerView);
		episodeListView.setOnLoadMoreListener(posterFragment);

		seasonHeader = new EpisodeBarController(posterFragment, headerView, false);
		seasonHeader.hideDownloadButton();
		seasonHeader.hideShareButton();
		// Starts with the cache button disabled and check-all off; it reads episodeAdapter, so it
		// has to follow the adapter's creation.
		updateDownloadCount(0);

        if (AppUtils.isExistSDCard()) {
            String space = "剩余空间：";
            // Bytes divided by 1024 three times gives gigabytes. The double cast avoids integer
            // truncation, so 5,368,709,120 bytes shows "5.00G". Without an SD card the text keeps
            // its layout default.
            space += new DecimalFormat("0.00").format((double)AppUtils.getAvailableExternalMemorySize()/1024/1024/1024) + "G";
            storageSpaceText.setText(space);
        }

	}

	/**
	 * 初始化布局控件
	 */
	void initViews() {
		checkAllLayout = (LinearLayout) rootView.findViewById(R.id.cbx_check_all);
		checkAllIcon = (ImageView) rootView.findViewById(R.id.iv_check_all);
		checkAllText = (TextView) rootView.findViewById(R.id.tv_check_all);
		cacheButton = (TextView) rootView.findViewById(R.id.btn_cache);
		episodeListView = (LoadMoreListView) rootView.findViewById(R.id.lv_episode_list);
        storageSpaceText = (TextView) rootView.findViewById(R.id.tv_storage_space);

		closeButton = (ImageButton) rootView.findViewById(R.id.btn_close);

		cacheButton.setOnClickListener(this);
		checkAllLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// Starts in the unchecked state.
		checkAllLayout.setTag(falseValue);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == cacheButton.getId()) {
			handleDownloadAll();
		} else if (v.getId() == checkAllLayout.getId()) {
			// The tag toggles the action: "true" means everything is checked, so a tap clears the
			// selection.
			if(checkAllLayout.getTag().toString().equals(trueValue)){
				deselectAll();
			}else{
				selectAll();
			}
		} else if (v.getId() == closeButton.getId()) {
			// Closing asks the listener to switch to page 0. Nothing happens if no listener was
			// set.
			if(pageChangeListener != null){
				pageChangeListener.onPageChange(0);
			}
		}
	}

	/**
	 * 更新下载计数
	 * 
	 * @param count
	 *            - 数量
	 */
	public void updateDownloadCount(int count) {
		// Check-all shows as on only when every item is checked. The order matters: with an empty
		// list, count 0 equals size 0 and sets it on, but the count == 0 branch below resets it to
		// off.
		if (count == episodeAdapter.getDataSize()){
			checkAllIcon.setImageResource(R.drawable.icon_all_selected_on);
			checkAllText.setTextColor(posterFragment.getResources().getColor(R.color.cbx_check_all_text_color_on));
			checkAllLayout.setTag(trueValue);
		}
		else {
			checkAllIcon.setImageResource(R.drawable.icon_all_selected_off);
			checkAllText.setTextColor(posterFragment.getResources().getColor(R.color.cbx_check_all_text_color_off));
			checkAllLayout.setTag(falseValue);
		}
		if (count == 0) {
			cacheButton.setEnabled(false);
			cacheButton.setText("缓存");
			checkAllIcon.setImageResource(R.drawable.icon_all_selected_off);
			checkAllText.setTextColor(posterFragment.getResources().getColor(R.color.cbx_check_all_text_color_off));
			checkAllLayout.setTag(falseValue);
		} else {
			cacheButton.setEnabled(true);
			cacheButton.setText("缓存（" + count+"）");
		}
	}

	/**
	 * 处理批量缓存的逻辑
	 */
	public void handleDownloadAll() {
		// No network shows a toast. Wi-Fi caches at once. On any other network, caching only
		// proceeds after a confirmation dialog, and only when allow_non_wifi_download is true.
		if(!AppUtils.isNetworkAvailable()){
			AppUtils.showToast("当前暂无网络，请检查网络连接");
		}else if(AppUtils.isWiFi()){
			addToOfflineCache();
		}else{
			SharedPreferences sharepre = ApplicationContext.sharepre;
			if(sharepre.getBoolean("allow_non_wifi_download", false)){ 
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("非WIFI网络缓存会消耗超额流量，是否继续？");
				builder.setCancelable(false);
				builder.setPositiveButton("继续下载", new DownloadConfirmListener(this));
				builder.setNegativeButton("关闭功能", new DisableNonWifiDownloadListener(this, sharepre));
				AlertDialog dialog = builder.create();
				dialog.show();
			}else{
				AppUtils.showToast("当前设置只在WIFI网络下缓存视频");
			}
		}

	}

	/**
	 * 添加到离线缓存
	 * 
	 */
	final void addToOfflineCache() {
		int checkedCount = episodeAdapter.getCheckedCount();
		// With nothing checked, the call does nothing.
		if (checkedCount > 0) {
			// Blocks select and deselect while the batch is added; preDownloadComplete enables it
			// again.
			checkAllLayout.setEnabled(false);
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
			}
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在添加到离线缓存");
			if(checkedCount >= 100){
				progressDialog.setMessage("正在添加到离线缓存，由于添加任务较多，请耐心等待！");
			}
			progressDialog.setCancelable(false) ;
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show() ;

			// Handler() binds to the calling thread's looper, here the main thread, so this
			// runnable runs there after calculateDelay milliseconds. The batch itself runs on a
			// new thread.
			new Handler().postDelayed(new DismissDialogRunnable(this), calculateDelay(checkedCount));

			new Thread(new BatchDownloadRunnable(this)).start();
		}

	}


	/**
	 * The delay is 10 s up to 100 items, then 100 ms per item, capped at 30 s. For example, 50
	 * gives 10000, 150 gives 15000 and 400 gives 40000, capped to 30000.
	 */
	private int calculateDelay(int count){
		int delay = 10*1000;
		if(count >= 100){
			delay = count * 100;
		}
		if(delay > 30*1000){
			delay = 30*1000;
		}
		return delay;
	}

	/**
	 * 更新UI界面
	 */
	public void updateUI() {
		episodeAdapter.notifyDataSetChanged();
	}


	/**
	 * 预加载完毕
	 */
	public void preDownloadComplete() {
		// Guards against a dialog that was never created or is already dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss() ;
		}
		AppUtils.showToastFromBottom("成功添加到缓存列表");
		checkAllLayout.setEnabled(true);
		deselectAll();
		// Downloads start only after the pre-download stage has reported completion.
		downloadManager.startDownload();
	}

	public void setUnsupportedDownloadVideo(int episodeVid){
		episodeAdapter.setUnsupportedDownloadVideo(episodeVid);
	}

	/**
	 * choose is the season index passed on to the header.
	 */
	public void initData(int choose){
		fillEpisodeTitles();
		seasonHeader.setChoose(choose);
		changeEpisodeData();
	}

	/**
	 * 填充季数标题数据
	 */
	private void fillEpisodeTitles() {
		// While the poster fragment has no data yet, the titles stay pending and are retried on
		// the next initData.
		if (episodeTitlesPending && posterFragment.getEpisodeData() != null) {
			List<String> episodeTitleList = new ArrayList<String>();
			for (Episode episode : posterFragment.getEpisodeData()) {
				episodeTitleList.add(episode.getTitle());
			}
			seasonHeader.setData(episodeTitleList);
			episodeTitlesPending = false;
		}
	}


	/**
	 * 集数选择变化
	 */
	public void changeEpisodeData() {
		if (posterFragment.getEpisodeData() != null) {
			// The header's chosen index selects the season, so it must be within the episode
			// list's bounds.
			ArrayList<TomatoVideo> videoList = posterFragment.getEpisodeData().get(seasonHeader.getChoose()).getVideoList();
			// 1 为网格模式，其余按列表显示
			if (posterFragment.getEpisodeMode() == posterFragment.VIEW_MODE_GRID) {
				ArrayList<ArrayList<TomatoVideo>> gridVideoList = new ArrayList<ArrayList<TomatoVideo>>();
				ArrayList<TomatoVideo> tempList = null;
				// The video list is split into rows of num items. With size 12, the rows are 5, 5
				// and 2; m = 2, so the last row is padded with three nulls. The adapter therefore
				// receives full rows that may contain null cells.
				int num = 5,
					size = videoList.size(),
					m = size% num;
				for (int i = 0; i < size; i++) {
					if (i % num == 0) {
						tempList = new ArrayList<TomatoVideo>(num);
						gridVideoList.add(tempList);
					}
					tempList.add(videoList.get(i));
					if (i == size - 1 && (m != 0)) {
						for (int j = 0; j < num - m; j++) {
							tempList.add(null);
						}
					}
				}
				episodeAdapter.setGridData(gridVideoList);
			} else {
				episodeAdapter.setVideoData(videoList);
			}
			// Tells the list whether more pages remain. For example, page 2 of 3 gives true.
			episodeListView.onLoadComplete(posterFragment.getCurrentMeta().getPageNo() < posterFragment.getCurrentMeta().getTotalPages());
		}
	}

	/**
	 * 设置页面切换监听
	 * 
	 * @param pageChangeListener
	 */
	public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	/**
	 * 取消全选
	 */
	final void deselectAll(){
		episodeAdapter.cancelCheckAll();
		// Resets the adapter's checks, then the button and check-all state.
		updateDownloadCount(0);
	}

	/**
	 * 全选
	 */
	private void selectAll(){
		episodeAdapter.checkAll();
		// Passes the adapter's own checked count. Check-all then turns on only if that count
		// equals the data size.
		updateDownloadCount(episodeAdapter.getCheckedCount());
	}

}
