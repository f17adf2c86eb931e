/*
 * Shows the viewing history in a popup under an anchor view, with pull-to-refresh, paging on
 * scroll and an edit mode for checking and deleting entries. show() builds the window and calls
 * loadHistoryData. Without a logged-in user the list comes from the local database in one step;
 * otherwise pages are requested from the server, and HistoryDataCallback replaces or appends them
 * in videoHistories. page, hasMore, loading and loadFailed are shared by loadHistoryData, the
 * scroll listener and the callback, and together decide which page the next request asks for.
 */
package com.lorrono.baodiantvhd.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.adapter.HistoryAdapter;
import com.lorrono.baodiantvhd.json.entity.ImageUrls;
import com.lorrono.baodiantvhd.json.entity.LocalHistoryVideo;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.json.entity.VideoHistory;
import com.lorrono.baodiantvhd.json.entity.VideoSource;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncDataLoader;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.DatabaseHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WatchHistoryPopup implements View.OnClickListener{

	/**
	 * One past the last visible row position, as computed in onScroll.
	 */
	private int lastVisibleIndex;
	private ListView historyList;
	private HistoryAdapter adapter;
	private Activity activity;
	private View anchorView;
	private boolean inEditMode;
	private LinearLayout editLayout;
	private TextView editBtn;
	private TextView selectAllBtn;
	private TextView deleteBtn;
	/**
	 * Pages received so far, in order; page 1 replaces the contents and later pages are appended.
	 */
	private ArrayList<VideoHistory> videoHistories = new ArrayList<VideoHistory>();
	/**
	 * 1-based number of the last page requested.
	 */
	private int page = 1;
	private AsyncDataLoader historyApi = new AsyncDataLoader();
	private LinearLayout loadLayout;
	private TextView tipView;
	/**
	 * Cleared when a later page comes back empty or the local list is shown; the scroll listener
	 * then shows the end text instead of loading.
	 */
	boolean hasMore = true;
	/**
	 * Set before a request and cleared in HistoryDataCallback, so overlapping scroll, refresh and
	 * retry triggers send only one request at a time.
	 */
	private boolean loading = false;
	/**
	 * While set, the next call that does not restart asks again for the same page instead of
	 * advancing.
	 */
	private boolean loadFailed = false;
	PtrClassicFrameLayout ptrFrame;
	/**
	 * Set and started by RefreshAnimHandler when a refresh begins; stopped when the refresh
	 * completes.
	 */
	AnimationDrawable refreshAnim;
	/**
	 * Non-null while a window is open; PopupDismissListener sets it back to null.
	 */
	PopupWindow popup;


	public WatchHistoryPopup(Activity activity, View anchorView) {
		super();
		this.activity = activity;
		this.anchorView = anchorView;
	}

	public void show() {
		// Only one window is kept: an open one is dismissed before the new one is built.
		if (popup != null){
			popup.dismiss();
			popup = null;
		}
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.popup_history, null);
				editBtn = (TextView) view.findViewById(R.id.history_edit_btn);
				editBtn.setOnClickListener(this);
				editLayout = (LinearLayout) view.findViewById(R.id.ll_edit);
				selectAllBtn = (TextView) view.findViewById(R.id.bt_select_all);
				selectAllBtn.setOnClickListener(this);
				deleteBtn = (TextView) view.findViewById(R.id.bt_del);
				deleteBtn.setOnClickListener(this);
				historyList = (ListView) view.findViewById(R.id.history_list);
				ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.fragment_ptr_home_ptr_frame);
				loadLayout = (LinearLayout) view.findViewById(R.id.load_layout);
				tipView = (TextView) view.findViewById(R.id.tip_no_data);
				tipView.setOnClickListener(this);
				initPtr();
				popup = new PopupWindow(activity);
				popup.setContentView(view);
				popup.setFocusable(true);
				popup.setOutsideTouchable(true);
				adapter = new HistoryAdapter(activity, this, popup, historyList);
				historyList.setOnScrollListener(new HistoryScrollListener());
				historyList.setAdapter(adapter);
				popup.setOnDismissListener(new PopupDismissListener(this));
				// Height is the screen height less 150dp; width is a third of the screen width
				// plus 25dp. For example, a screen 1920 wide gives 640 + dip2px(25).
				popup.setHeight(ApplicationContext.dHeight - AppUtils.dip2px(150));
				popup.setWidth(ApplicationContext.dWidth / 3 + AppUtils.dip2px(25));
				
				
				// On older Android versions a PopupWindow needs a background drawable before
				// outside touches and the back key dismiss it.
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.setAnimationStyle(R.style.top_history_popup_anim);
				int[] location = new int[2];
				anchorView.getLocationOnScreen(location);
				// Aligns the popup's right edge with the anchor's right edge, 10dp below the
				// anchor. An anchor at x=1000 with width 80 and a popup 500 wide gives xp=580, so
				// the right edge lands at 1080.
				int xp = location[0] - popup.getWidth() + anchorView.getWidth();
				int yp = location[1] + anchorView.getHeight() + AppUtils.dip2px(10);

				popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, xp, yp);
				
				// The first load restarts paging from page 1.
				loadHistoryData(true, false, false);
	}

	/**
	 * clear or force restarts from page 1, a pending failure retries the current page, and
	 * loadMore moves to the next page. The checks run in that order, so a retry takes precedence
	 * over advancing.
	 */
	public void loadHistoryData(boolean clear, boolean loadMore, boolean force) {
		// Without a user, the whole local history is converted and shown at once, with no paging,
		// request or loading flag.
		if (ApplicationContext.user == null) {
			loadLayout.setVisibility(View.GONE);
			hasMore = false;
			DatabaseHelper dbHelper = new DatabaseHelper();
			View footview = historyList.findViewWithTag("footview");
			View footbar = footview.findViewById(R.id.footer_bar);
			footbar.setVisibility(View.GONE);
			if (dbHelper.getLocalHistoryVideoListCount() == 0) {
				tipView.setText("暂无数据");
				tipView.setVisibility(View.VISIBLE);
			} else {
				tipView.setVisibility(View.GONE);

				List<LocalHistoryVideo> list = dbHelper.getLocalHistoryVideoList();
				ArrayList<VideoHistory> histories = new ArrayList<VideoHistory>();

				for (int i = 0; i < list.size(); i++) {
					LocalHistoryVideo localVideo = list.get(i);
					// 将系列视频信息转为历史视频对象
					VideoHistory history = new VideoHistory();
					history.setId(localVideo.getVid());
					history.setUpdateNumber(0);
					history.setPercent(localVideo.getPercent());
					history.setImageUrl(localVideo.getImageurls_url());
					history.setTitle(localVideo.getTitle());

					// 封装小视频
					TomatoVideo tomatoVideo = new TomatoVideo();
					tomatoVideo.setSubtitlesCount(localVideo.getSubtitlesCount());
					tomatoVideo.setId(localVideo.getVid());

					ImageUrls image = new ImageUrls();
					image.setUrl(localVideo.getImageurls_url());
					tomatoVideo.setImageurls(image);
					tomatoVideo.setSerieId(localVideo.getSerieId());
					tomatoVideo.setTitle(localVideo.getTitle());

					ArrayList<VideoSource> videoSource = new ArrayList<VideoSource>();
					VideoSource source = new VideoSource();
					source.setSource_url(localVideo.getSource_url());
					source.setDirect_url(localVideo.getDirect_url());
					source.setProvider(localVideo.getProvider());
					videoSource.add(source);
					tomatoVideo.setVideoSourceList(videoSource);
					history.setVideo(tomatoVideo);
					// 封装系列视频信息
					Serie serie = new Serie();
					serie.setId(localVideo.getSerieId());
					serie.setTitle(localVideo.getTitle());
					serie.setDescription(localVideo.getTitle());
					serie.setIcon(image);
					serie.setVideo(tomatoVideo);
					serie.setSubtitlesCount(localVideo.getSubtitlesCount());
					history.setSerie(serie);

					histories.add(history);
				}
				adapter.setInfos(histories);
			}
			return;
		}
		// While a request is in flight, further calls return at once until HistoryDataCallback
		// clears the flag.
		if (loading) {
			return;
		}
		
		tipView.setVisibility(View.GONE);
		loading = true;
		if (clear || force) {
			page = 1;
			hasMore = true;
			historyApi.loadVideoHistory(ApiUrls.getVideoHistoryUrl(buildHistoryUrl(page)), new HistoryDataCallback());
			return;
		}
		// For example, if page 2 fails, loadFailed is set, and the next scroll to the bottom asks
		// for page 2 again rather than page 3.
		if (loadFailed) {
			historyApi.loadVideoHistory(ApiUrls.getVideoHistoryUrl(buildHistoryUrl(page)), new HistoryDataCallback());
			return;
		}
		if (loadMore) {
			page++;
			historyApi.loadVideoHistory(ApiUrls.getVideoHistoryUrl(buildHistoryUrl(page)), new HistoryDataCallback());
		}
	}

	/**
	 * Builds the query string for one page. The sign input joins access_token, client_id, page,
	 * timestamp and user_id as key=value pairs in that key order with no separators, adds a fixed
	 * trailing string, URL-encodes the result as UTF-8 and hashes it with AppUtils.get32MD5. The
	 * timestamp is in seconds, and "" is returned when no user is set.
	 */
	private String buildHistoryUrl(int page) {
		String urlstr = "";
		if (ApplicationContext.user != null) {
			String timestamp = System.currentTimeMillis() / 1000 + "";
			String user_id = ApplicationContext.user.getUserId();
			String access_token = ApplicationContext.user.getAccessToken();
			String sign = "access_token=" + access_token + "client_id=" + "YOUR_CLIENT_ID" + "page=" + page + "timestamp="
					+ timestamp + "user_id=" + user_id + "YOUR_CLIENT_SECRET";
			String encode = "";
			try {
				encode = URLEncoder.encode(sign, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sign = AppUtils.get32MD5(encode);
			urlstr = "?page=" + page + "&access_token=" + access_token + "&user_id=" + user_id + "&timestamp=" + timestamp + "&client_id="
					+ "YOUR_CLIENT_ID" + "&sign=" + sign;
		}
		return urlstr;
	}

	private void initPtr() {
		ptrFrame.setLastUpdateTimeRelateObject(WatchHistoryPopup.this);
		View header = View.inflate(activity, R.layout.serach_result_header, null);
		ImageView searchHeaderData = (ImageView) header.findViewById(R.id.search_header_data);
		// 设置下拉刷新header
		ptrFrame.setHeaderView(header);
		header.setPadding(0, AppUtils.dip2px(20), 0, AppUtils.dip2px(20));
		// RefreshAnimHandler gets the header's image so it can start and stop that image's
		// background animation.
		ptrFrame.addPtrUIHandler(new RefreshAnimHandler(WatchHistoryPopup.this, searchHeaderData));
		// 下拉刷新最终处理
		ptrFrame.setPtrHandler(new RefreshBeginHandler(WatchHistoryPopup.this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_edit_btn:
			// The button label acts as the mode flag: while it reads "编辑", a click enters edit
			// mode; otherwise the click leaves edit mode and unchecks everything.
			if ("编辑".equals(editBtn.getText())) {
				// Edit mode is refused when the adapter has no rows.
				if (getHistoryCount() == 0) {
					AppUtils.showToastFromRight("你还没有可编辑的内容哦");
					return;
				}
				editBtn.setText("完成");
				editLayout.setVisibility(View.VISIBLE);
				inEditMode = true;
				// Rows are redrawn after inEditMode, which isShowCB returns, has changed.
				adapter.notifyDataSetChanged();
				highLightTv();
			} else {
				editBtn.setText("编辑");
				editLayout.setVisibility(View.GONE);
				inEditMode = false;
				adapter.configCheckMap(false);
			}
			break;
		case R.id.bt_select_all:
			// The select-all label decides whether all rows are checked or unchecked; highLightTv
			// then resets labels and colors from the actual check count.
			if ("全选".equals(selectAllBtn.getText())) {
				adapter.configCheckMap(true);
			} else {
				adapter.configCheckMap(false);
			}
			highLightTv();
			break;
		case R.id.bt_del:
			// After the checked rows are deleted, edit mode ends and all checks are cleared, just
			// as when the edit button is pressed again.
			adapter.deleteCheckedItem();
			editLayout.setVisibility(View.GONE);
			inEditMode = false;
			editBtn.setText("编辑");
			adapter.configCheckMap(false);
			break;
		case R.id.tip_no_data:
			// The tip doubles as a retry button: tapping it shows the loading layout and forces a
			// reload from page 1.
			loadLayout.setVisibility(View.VISIBLE);
			loadHistoryData(false, false, true);
			break;
		}

	}

	public boolean isShowCB() {
		return inEditMode;
	}

	public void setBtSelectAllText(boolean checked) {
		if (checked) {
			selectAllBtn.setText("取消全选");
		} else {
			selectAllBtn.setText("全选");
		}
	}

	/**
	 * Counts the true entries in the adapter's check map. With none checked, delete becomes
	 * unclickable and the two buttons swap text colors. With some checked, delete becomes
	 * clickable, and the select-all label switches to its cancel text only when every map entry is
	 * checked, for example 5 of 5.
	 */
	public void highLightTv() {
		int checkedCount = 0;
		Iterator<Map.Entry<Integer, Boolean>> iterator = adapter.getIsCheckedMap().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iterator.next();
			if (entry.getValue()) {
				checkedCount++;
			}
		}
		if (checkedCount == 0) {
			selectAllBtn.setTextColor(0xfffa616c);
			deleteBtn.setTextColor(0xff8d8c8c);
			selectAllBtn.setText("全选");
			deleteBtn.setClickable(false);

		} else {
			deleteBtn.setClickable(true);
			selectAllBtn.setTextColor(0xff8d8c8c);
			deleteBtn.setTextColor(0xfffa616c);
			if (checkedCount == adapter.isCheckedMap.size()) {
				selectAllBtn.setText("取消全选");
			} else {
				selectAllBtn.setText("全选");
			}
		}
	}

	public void setNoData() {
		tipView.setVisibility(View.VISIBLE);
		tipView.setText("你还没有追剧历史");
	}

	private int getHistoryCount() {
		return adapter.getCount();
	}

	/**
	 * Requests the next page when a scroll leaves the list at its end, that is, when
	 * lastVisibleIndex reaches the adapter count less one and the state is idle or fling rather
	 * than touch scroll.
	 */
	class HistoryScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动到底部 加载更多
			if (lastVisibleIndex >= adapter.getCount() - 1 && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				View footview = historyList.findViewWithTag("footview");
				footview.setVisibility(View.VISIBLE);
				TextView footTipTv = (TextView) footview.findViewById(R.id.footer_tip_tv);
				if (hasMore) {
					footTipTv.setClickable(false);
					View footbar = footview.findViewById(R.id.footer_bar);
					footbar.setVisibility(View.VISIBLE);
					footTipTv.setText("正在加载...");
					loadHistoryData(false, true, false);
				} else {
					footTipTv.setText("已经全部加载");
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// first + count is one past the last visible position; for example, 15 + 5 = 20 when
			// rows 15 to 19 are on screen.
			lastVisibleIndex = firstVisibleItem + visibleItemCount;

		}
	}

	/**
	 * Receives one page of history, or null on failure. loading is cleared first so later calls
	 * can request again. The outcome then sets loadFailed, the tip text, hasMore and the footer,
	 * and page decides whether the data replaces or extends videoHistories.
	 */
	class HistoryDataCallback implements AsyncDataLoader.VideoHistoryCallback {

		@Override
		public void dataBack(ArrayList<VideoHistory> videoHistories) {
			loading = false;
			loadLayout.setVisibility(View.GONE);
			// A failure on page 1 empties the list and turns the tip into a retry prompt; on later
			// pages the loaded rows stay and only the footer is hidden.
			if (videoHistories == null) {
				// 数据返回失败
				loadFailed = true;
				if (page == 1) {
					tipView.setVisibility(View.VISIBLE);
					tipView.setText("加载失败，点击重试");
					WatchHistoryPopup.this.videoHistories.clear();
					adapter.setInfos(WatchHistoryPopup.this.videoHistories);
				}
				View footview = historyList.findViewWithTag("footview");
				footview.setVisibility(View.GONE);
			} else {
				// An empty page 1 means there is no history at all; an empty later page marks the
				// end, and hasMore then stops further scroll loads.
				if (videoHistories.size() == 0) {
					// 没有数据了
					loadFailed = false;
					if (page == 1) {
						// 如果是第一页就没有数据
						tipView.setVisibility(View.VISIBLE);
						tipView.setText("暂无数据");
						WatchHistoryPopup.this.videoHistories.clear();
						adapter.setInfos(WatchHistoryPopup.this.videoHistories);
					} else {
						hasMore = false;
						View footview = historyList.findViewWithTag("footview");
						footview.setVisibility(View.VISIBLE);
						View footbar = footview.findViewById(R.id.footer_bar);
						footbar.setVisibility(View.GONE);
						TextView textView = (TextView) footview.findViewById(R.id.footer_tip_tv);
						textView.setText("已经全部加载");
					}
				} else {

					View footview = historyList.findViewWithTag("footview");
					footview.setVisibility(View.GONE);
					// 有数据了
					loadFailed = false;
					// Page 1 also covers a refresh or retry from the tip, so reloaded data
					// replaces the rows rather than duplicating them.
					if (page == 1) {
						WatchHistoryPopup.this.videoHistories.clear();
						WatchHistoryPopup.this.videoHistories.addAll(videoHistories);
					} else {
						WatchHistoryPopup.this.videoHistories.addAll(videoHistories);
					}
					adapter.setInfos(WatchHistoryPopup.this.videoHistories);

				}

			}

		}

	}

}
