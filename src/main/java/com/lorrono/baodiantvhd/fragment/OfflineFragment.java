/*
 * Shows the downloads of one series, or of the in-progress list when serieId is -1, as a list
 * whose rows each hold four grid cells. Each cell lets the user pause or resume a download, play a
 * finished one, or open a share and delete menu; edit mode adds checkboxes for selecting items to
 * delete. onCreate takes the item list from OfflineListFragment's map by serieId, and
 * DownloadAdapter sorts it (series only) and splits it into rows of four padded with nulls.
 * Selection lives in checkStates, keyed by flat index row*4+column. Each download's HTTP callback
 * holds a weak reference to the GridRowHolder that draws it, so progress events redraw the row.
 * Deleting posts message 0 (spinner) to the handler and then an OfflineDeleteRunnable 500 ms
 * later.
 */
package com.lorrono.baodiantvhd.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.download.DownloadInfo;
import com.lorrono.baodiantvhd.download.DownloadManager;
import com.lorrono.baodiantvhd.download.DownloadService;
import com.lorrono.baodiantvhd.json.entity.ImageUrls;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.json.entity.VideoSource;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;
import com.lorrono.baodiantvhd.util.ShareHelper;
import com.lorrono.baodiantvhd.view.WatchHistoryPopup;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click listener, so the header buttons, the pause-all bar and the edit
 * toolbar all go through the single onClick switch on view id.
 */
public class OfflineFragment extends Fragment implements View.OnClickListener {

	private FragmentActivity activity;
	private ImageView topBackButton;
	private RelativeLayout searchLayout;
	private ImageView topHistoryButton;
	private ListView listView;
	// 进入编辑模式按钮
	TextView editButton;
	private TextView selectAllButton;
	private TextView deleteButton;
	private ImageView allPauseIcon;
	/** 全部暂停文字 */
	private TextView allPauseText;
	/** 全部暂停 */
	private LinearLayout allPauseLayout;
	// 隐藏或显示编辑删除菜单栏的父布局
	LinearLayout editLayout;
	/** //编辑状态的flag,true 为编辑模式 */
	private boolean editMode;
	/**
	 * The list this fragment was opened for, looked up by serieId in onCreate and handed to the
	 * adapter in onCreateView.
	 */
	private List<DownloadInfo> downloads;
	DownloadManager downloadManager;
	private View rootView;
	Context context;
	TextView noDataText;
	DownloadAdapter adapter;
	/**
	 * -1 selects the in-progress mode: the pause-all bar is shown, items keep their given order,
	 * and a finished last item pops the fragment. Any other value is a series whose items are
	 * sorted by video number.
	 */
	int serieId;
	/**
	 * Created on the first delete message and reused after that, so later deletes only show it
	 * again.
	 */
	private ProgressDialog deleteProgress;
	/**
	 * Status icons chosen by state in GridRowHolder.refresh: STARTED and LOADING share
	 * RES_LOADING, and CANCELLED and FAILURE share RES_PAUSED.
	 */
	public static final int RES_LOADING = R.drawable.offline_loading_start;
	public static final int RES_PAUSED = R.drawable.offline_loading_pause;
	public static final int RES_WAITING = R.drawable.offline_loading_wait;
	/**
	 * Cells per row. It must equal the four grid ids in GridRowHolder. Flat item index = row * 4 +
	 * column, so row 2, column 1 is item 9.
	 */
	public final int LINE_GRID_SIZE = 4;
	/**
	 * Registered on the application context in onCreate and unregistered in onDestroy, so the two
	 * calls must stay paired in those callbacks.
	 */
	private BroadcastReceiver refreshReceiver = new OfflineRefreshReceiver(this);
	/**
	 * Carries the delete spinner messages 0 and 1 and runs the delayed delete runnable posted from
	 * onClick.
	 */
	Handler handler = new RefreshHandler(this);

	/**
	 * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment
	 * reachable. A message that arrives after the fragment has been collected is dropped.
	 */
	private static class RefreshHandler extends Handler {

		private final WeakReference<OfflineFragment> fragmentRef;

		public RefreshHandler(OfflineFragment fragment) {
			fragmentRef = new WeakReference<OfflineFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			OfflineFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.handleDeleteMessage(msg.what);
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Message 0 shows a spinner that neither the back key nor an outside tap can cancel. Message 1
	 * dismisses it. Any other value does nothing.
	 */
	private void handleDeleteMessage(int msgWhat) {
		switch (msgWhat) {
		case 0:
			Logger.v("test", "-----------" + System.currentTimeMillis());

			if (deleteProgress == null) {
				deleteProgress = new ProgressDialog(activity);
			}

			deleteProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			deleteProgress.setMessage("删除中...");
			deleteProgress.setCancelable(false);
			deleteProgress.setCanceledOnTouchOutside(false);
			deleteProgress.show();
			break;

		case 1:
			Logger.v("test", "===========" + System.currentTimeMillis());
			if (deleteProgress != null) {
				deleteProgress.dismiss();
			}
			break;
		}
	}

	/**
	 * serieId travels in the argument bundle, which the framework keeps when it re-creates the
	 * fragment. onCreate reads it back from there.
	 */
	public static OfflineFragment newInstance(int serieId) {
		OfflineFragment fragment = new OfflineFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("serieId", serieId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Cached for dialogs, popups and activity starts. onDetach clears it, and
		// onActivityCreated fills it again if it is still null.
		activity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// getArguments is only filled when the fragment was made through newInstance.
		serieId = getArguments().getInt("serieId");
		// The list object is the one stored in OfflineListFragment's map. That is why
		// sortByVideoNumber works on a copy rather than reordering this list.
		downloads = OfflineListFragment.getOfflineListFragment()
				.getSuccessDownloadSerieMap().get(serieId);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorrono.baodiantv.Refresh");
		// Registered on the application context rather than the activity, which is why onDestroy
		// unregisters from the same context.
		ApplicationContext.mContext.registerReceiver(refreshReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		rootView = inflater.inflate(R.layout.fragment_offline, container, false);
		topBackButton = (ImageView) rootView.findViewById(R.id.top_back);
		topBackButton.setOnClickListener(this);

		searchLayout = (RelativeLayout) rootView
				.findViewById(R.id.top_search_rl);
		searchLayout.setOnClickListener(this);

		topHistoryButton = (ImageView) rootView.findViewById(R.id.top_history);
		topHistoryButton.setOnClickListener(this);

		listView = (ListView) rootView.findViewById(R.id.offline_listview);
		AppUtils.addListviewFooter(activity, listView, null);
		noDataText = (TextView) rootView.findViewById(R.id.tip_no_data);

		allPauseIcon = (ImageView) rootView.findViewById(R.id.all_pause_iv);
		allPauseText = (TextView) rootView.findViewById(R.id.all_pause_tv);
		editButton = (TextView) rootView.findViewById(R.id.edit_btn);
		editLayout = (LinearLayout) rootView.findViewById(R.id.ll_edit);
		allPauseLayout = (LinearLayout) rootView.findViewById(R.id.all_pause_ll);

		selectAllButton = (TextView) rootView.findViewById(R.id.bt_select_all);
		deleteButton = (TextView) rootView.findViewById(R.id.bt_del);
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		allPauseLayout.setOnClickListener(this);
		editButton.setOnClickListener(this);

		// The adapter builds its LayoutInflater from this application context.
		context = getActivity().getApplicationContext();

		// Only the in-progress list (serieId -1) offers pause-all and resume-all.
		if (serieId == -1) {
			allPauseLayout.setVisibility(View.VISIBLE);
		} else {
			allPauseLayout.setVisibility(View.GONE);
		}
		// Must be set before the list draws, because getCount returns 0 while downloadManager is
		// null.
		downloadManager = DownloadService
				.getDownloadManager(ApplicationContext.mContext);
		// The adapter constructor writes to selectAllButton, so this must come after that view is
		// found above.
		adapter = new DownloadAdapter(context, downloads);
		listView.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (activity == null)
			activity = getActivity();

	}

	/**
	 * 设置是否是编辑模式
	 */
	void setEditMode(boolean editMode) {
		this.editMode = editMode;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Selection sort by video number, O(n²). Each pass picks the earliest smallest entry, so equal
	 * numbers keep their relative order. It works on a copy, so the caller's list (shared with
	 * OfflineListFragment's map) stays as it is. Example: numbers 3,1,2 come out as 1,2,3.
	 */
	private List<DownloadInfo> sortByVideoNumber(List<DownloadInfo> inList) {
		List<DownloadInfo> outList = new ArrayList<DownloadInfo>();
		inList = new ArrayList<DownloadInfo>(inList);
		int length = inList.size();

		for (int n = 0; n < length; n++) {
			int temp = 0;
			for (int i = 0; i < inList.size(); i++) {
				if (inList.get(temp).getVideo_number() > inList.get(i)
						.getVideo_number()) {
					temp = i;
				}
			}
			Logger.v("test", "-------" + temp);
			outList.add(inList.get(temp));
			inList.remove(temp);
		}
		return outList;
	}

	/**
	 * 判断是否已经点过的
	 */
	private boolean isFirstClicked(int vid) {
		String firstClickedIds = ApplicationContext.sharepre.getString(
				"first_click_ids", "");
		return ("," + firstClickedIds).contains("," + vid + ",");
	}

	/**
	 * 将点过的记录下来
	 */
	private void markFirstClicked(int vid) {
		SharedPreferences sp = ApplicationContext.sharepre;
		String firstClickedIds = sp.getString("first_click_ids", "");
		if (!("," + firstClickedIds).contains("," + vid + ",")) {
			// Appends in the same comma-terminated form, e.g. "12," becomes "12,7,". The
			// delete-item broadcast is sent only on the first click of an id.
			firstClickedIds += vid + ",";
			sendDeleteItemBroadcast();
			sp.edit().putString("first_click_ids", firstClickedIds)
					.commit();
		}
	}

	/**
	 * Called from getCount whenever the item list is empty, so it fires on each count of an empty
	 * list, not just once.
	 */
	private void sendNoneItemBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.lorrono.baodiantv.noneItem");
		ApplicationContext.mContext.sendBroadcast(intent);
	}

	/**
	 * Sent from markFirstClicked for a first play and from deleteDownload for a finished item that
	 * was never played.
	 */
	private void sendDeleteItemBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.lorrono.baodiantv.deleteItem");
		ApplicationContext.mContext.sendBroadcast(intent);
	}

	@Override
	public void onResume() {
		Logger.v("OfflineFragment", "onResume");
		super.onResume();
		// Redraws on return, since download states may have changed while the fragment was paused.
		this.adapter.notifyDataSetChanged();
		// TCAgent page start here pairs with page end in onPause under the same page name.
		TCAgent.onPageStart(ApplicationContext.mContext, "OfflineFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(ApplicationContext.mContext, "OfflineFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Both use ApplicationContext.mContext.
		ApplicationContext.mContext.unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, click paths that use activity (menu, search, playback) have no activity
		// until the fragment is attached again.
		activity = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			getFragmentManager().popBackStack();
			break;

		case R.id.top_back:
			getFragmentManager().popBackStack();
			break;

		case R.id.top_search_rl:
			// Does nothing if the fragment in R.id.content is already a SearchFragment. Otherwise
			// it adds a SearchFragment to the back stack, so back returns to this list.
			Fragment frag = activity.getSupportFragmentManager()
					.findFragmentById(R.id.content);
			if (frag != null && frag instanceof SearchFragment)
				break;
			frag = new SearchFragment();
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.real_first_content, frag);
			ft.addToBackStack(null);
			ft.commit();

			break;

		case R.id.top_history:
			WatchHistoryPopup historyPopup = new WatchHistoryPopup(activity,
					topHistoryButton);
			historyPopup.show();
			break;

		case R.id.all_pause_ll:

			// With no items there is nothing to pause or resume, so only a toast is shown.
			if (adapter.items == null || adapter.items.size() == 0) {
				AppUtils.showToastFromBottom("无缓存视频");
				break;
			}

			// The label text is the only record of which action comes next, so these strings must
			// match the ones set below. The layout is disabled while the loop runs so a
			// second tap cannot start the opposite action halfway through.
			if ("全部暂停".equals(allPauseText.getText())) {
				allPauseLayout.setEnabled(false);
				if (null != adapter.items) {
					// Only active states are stopped (WAITING, STARTED, LOADING). Finished, paused
					// and failed items are left as they are.
					for (DownloadInfo info : adapter.items) {
						if (info.getState().equals(HttpHandler.State.WAITING)
								|| info.getState().equals(
										HttpHandler.State.STARTED)
								|| info.getState().equals(
										HttpHandler.State.LOADING)) {
							synchronized (this) {
								try {
									downloadManager.stopDownload(info);
								} catch (DbException e) {
									LogUtils.e(e.getMessage(), e);
								}
							}
						}
					}
				}
				// After all active items are stopped, the manager's current download is cleared.
				downloadManager.setCurrentDownload(null);
				allPauseText.setText("全部开始");
				allPauseIcon
						.setImageResource(R.drawable.offline_all_start);
				allPauseLayout.setEnabled(true);
			} else {
				allPauseLayout.setEnabled(false);
				if (null != adapter.items) {
					for (DownloadInfo info : adapter.items) {
						// Only paused or failed items are resumed. Each one gets a fresh
						// DownloadCallback, which redraws its row once getView sets the holder as
						// the callback's user tag.
						if (info.getState().equals(HttpHandler.State.CANCELLED)
								|| info.getState().equals(
										HttpHandler.State.FAILURE)) {
							try {
								downloadManager.resumeDownload(info,
										new DownloadCallback());
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
				allPauseText.setText("全部暂停");
				allPauseIcon
						.setImageResource(R.drawable.offline_all_pause);
				allPauseLayout.setEnabled(true);
			}

			break;

		case R.id.edit_btn:
			// The label text decides the direction, as with pause-all. With no rows a toast is
			// shown and the method returns without entering edit mode.
			if ("编辑".equals(editButton.getText())) {
				if (adapter.getCount() == 0) {
					AppUtils.showToastFromBottom("你还没有可编辑的内容哦");
					return;
				}
				editButton.setText("完成");
				editLayout.setVisibility(View.VISIBLE);
				setEditMode(true);
				// Sets the button colours and labels from whatever is checked when edit mode
				// opens.
				refreshSelectionState();
			} else {
				editButton.setText("编辑");
				editLayout.setVisibility(View.GONE);
				// Leaving edit mode clears every selection, so the next edit session starts with
				// nothing checked.
				adapter.configCheckMap(false);
				setEditMode(false);
			}
			break;

		case R.id.bt_select_all:
			Logger.v("test", "ooooooooooo" + System.currentTimeMillis());
			// The label flips between its two texts in configCheckMap and refreshSelectionState,
			// so it shows whether the next tap selects all items or clears them.
			if ("全选".equals(selectAllButton.getText())) {
				adapter.configCheckMap(true);
			} else {
				adapter.configCheckMap(false);
			}
			refreshSelectionState();
			Logger.v("test", "ppppppppppp" + System.currentTimeMillis());
			break;

		case R.id.bt_del:
			// Message 0 is queued before the runnable, so the spinner is shown before the delete
			// runnable runs 500 ms later on the same handler.
			handler.sendEmptyMessage(0);
			handler.postDelayed(new OfflineDeleteRunnable(this), 500);
			break;
		}
	}

	/**
	 * 显示当前选中数据信息
	 */
	private void refreshSelectionState() {
		int length = 0;
		for (Map.Entry<Integer, Boolean> entry : adapter.checkStates
				.entrySet()) {
			if (entry.getValue()) {
				length++;
			}
		}

		if (length == 0) {
			selectAllButton.setTextColor(0xFFFA616C);
			deleteButton.setTextColor(0xFF8D8C8C);
			selectAllButton.setText("全选");
			deleteButton.setClickable(false);
		} else {

			deleteButton.setClickable(true);
			selectAllButton.setTextColor(0xFF8D8C8C);
			deleteButton.setTextColor(0xFFFA616C);

			// checkStates.size() matches the number of real items because getView removes the keys
			// of padding cells.
			if (length == adapter.checkStates.size()) {
				selectAllButton.setText("取消全选");
			} else {
				selectAllButton.setText("全选");
			}
		}
	}

	/**
	 * 展开列表的下载adapter
	 * 
	 */
	class DownloadAdapter extends BaseAdapter {

		private ArrayList<ArrayList<DownloadInfo>> rows;
		private final Context context;
		private final LayoutInflater inflater;
		/**
		 * Thumbnails are cached on disk only and decoded as RGB_565 with rounded corners whose
		 * radius comes from a dimension resource.
		 */
		private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(ApplicationContext.mContext.getResources().getDimensionPixelSize(R.dimen.video_small_image_corner))).build();
		/**
		 * Key is the flat item index (row * 4 + column), value is whether it is checked. The
		 * constructor seeds 0..n-1 with false, and getView adds missing real keys and drops the
		 * keys of padding cells.
		 */
		Map<Integer, Boolean> checkStates = new HashMap<Integer, Boolean>();
		/**
		 * For a series this is a sorted copy. For serieId -1 it is the list passed in, unchanged.
		 */
		List<DownloadInfo> items;
		/**
		 * The most recently opened menu, kept so MenuItemClickListener can dismiss it after an
		 * action.
		 */
		private DeleteMenuDialog deleteMenu;

		private DownloadAdapter(Context context, List<DownloadInfo> items) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.rows = new ArrayList<ArrayList<DownloadInfo>>();
			if (serieId != -1 && items != null) {
				this.items = sortByVideoNumber(items);
				this.rows = groupIntoRows(this.items);
			} else {
				this.items = items;
				this.rows = groupIntoRows(this.items);
			}
			// One unchecked entry per item, so checkStates.get never finds a missing key for a
			// real item.
			for (int i = 0; i < this.items.size(); i++) {
				checkStates.put(i, false);
			}
			selectAllButton.setText("全选");
		}

		/**
		 * Walks keys 0..size-1. This reaches every entry while keys stay consecutive from 0 as
		 * seeded. It notifies through the outer adapter field, which refers to this adapter once
		 * onCreateView has assigned it.
		 */
		public void configCheckMap(boolean state) {
			for (int i = 0; i < checkStates.keySet().size(); i++) {
				checkStates.put(i, state);
			}
			adapter.notifyDataSetChanged();

			if (state) {
				selectAllButton.setText("取消全选");
			} else {
				selectAllButton.setText("全选");
			}
		}

		/**
		 * Re-sorts and regroups the new list but does not touch checkStates or notify. The grid
		 * changes only on the next notifyDataSetChanged.
		 */
		public void setData(List<DownloadInfo> items) {
			if (serieId != -1 && items != null) {
				this.items = sortByVideoNumber(items);
				this.rows = groupIntoRows(this.items);
			} else {
				this.items = items;
				this.rows = groupIntoRows(this.items);
			}
		}

		/**
		 * Splits the list into rows of four and pads the last row with nulls. Example: 6 items
		 * give [a,b,c,d] and [e,f,null,null]; 8 items give two full rows; null or empty gives no
		 * rows.
		 */
		private ArrayList<ArrayList<DownloadInfo>> groupIntoRows(
				List<DownloadInfo> list) {
			ArrayList<ArrayList<DownloadInfo>> rows = new ArrayList<ArrayList<DownloadInfo>>();
			if (list != null) {
				int size = list.size();
				int remainSize = size % LINE_GRID_SIZE; // 余数
				ArrayList<DownloadInfo> currentRow = null;
				for (int i = 0; i < size; i++) {
					// Indexes 0, 4, 8, … start a new row.
					if (i % LINE_GRID_SIZE == 0) {
						currentRow = new ArrayList<DownloadInfo>(LINE_GRID_SIZE);
						rows.add(currentRow);
					}
					currentRow.add(list.get(i));
					// remainSize is size % 4. For 6 items it is 2, so after the last item 4 - 2 =
					// 2 nulls are added.
					if (i == size - 1 && remainSize != 0) {
						for (int j = 0; j < LINE_GRID_SIZE - remainSize; j++) {
							currentRow.add(null);
						}
					}
				}
			}
			return rows;
		}

		@Override
		public int getCount() {
			// Counts rows, not items. It is zero whenever there is no download manager or no
			// items; an empty list shows the no-data text and sends the none-item broadcast.
			if (downloadManager == null || items == null) {
				return 0;
			}
			if (items.size() > 0) {
				noDataText.setVisibility(View.GONE);
			} else {
				noDataText.setVisibility(View.VISIBLE);
				sendNoneItemBroadcast();
			}
			// Returns rows, not items: 6 items give 2.
			return rows.size();
		}

		@Override
		public ArrayList<DownloadInfo> getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row view gets a holder that is injected, tagged and drawn. A recycled view reuses
		 * its holder, whose update swaps in this row; both paths may stop unfinished downloads
		 * when off Wi-Fi.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GridRowHolder holder;
			final ArrayList<DownloadInfo> row = rows.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_offline_loading,
						null);
				holder = new GridRowHolder(row, convertView);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
				holder.refresh();
			} else {
				holder = (GridRowHolder) convertView.getTag();
				holder.update(row);
			}
			// Thumbnail height is a quarter of (screen width minus 50 dp) at 16:9. Example: a
			// width of 1280 px and 100 px for 50 dp give 1180 / 4 = 295, then 295 * 9 / 16 = 165
			// with integer division.
			int video_image_loading_height = (ApplicationContext.dWidth - AppUtils
					.dip2px(50)) / 4 * 9 / 16;
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, video_image_loading_height);
			

			// row.size() is four because groupIntoRows pads every row, so padding cells are
			// visited too and hidden in the else branch.
			for (int i = 0; i < row.size(); i++) { // 每一行有四个grid
				View gridView = holder.getGridView(i);
				RelativeLayout item_layout = (RelativeLayout) gridView
						.findViewById(R.id.item_layout);
				ImageView more_btn = (ImageView) gridView.findViewById(R.id.more_btn);
				ImageView iv = (ImageView)  gridView.findViewById(R.id.video_img);
				View videobg = gridView.findViewById(R.id.video_img_bg);
				CheckBox checkBox = (CheckBox) gridView
						.findViewById(R.id.offline_delete_btn);
				DownloadInfo info = row.get(i);

				if (info != null) {
					gridView.setVisibility(View.VISIBLE);
					item_layout.setVisibility(View.VISIBLE);
					
					item_layout.setOnClickListener(new ItemClickListener(
							position, i));
					iv.setLayoutParams(lp);
					ImageLoader.getInstance().displayImage(
							info.getVideo_img_url(), iv, imageOptions);
					
					videobg.setLayoutParams(lp);
					videobg.setBackgroundResource(R.drawable.shape_offline_item_bg);
					more_btn.setOnClickListener(new ShowMenuClickListener(info));
					
					// Only downloads with a live HTTP handler get a callback attached. Finished or
					// never-started items may have none and are redrawn only by the list itself.
					HttpHandler<File> handler = info.getHandler();
					if (handler != null) {
						RequestCallBack<File> callback = handler
								.getRequestCallBack();
						if (callback instanceof DownloadManager.DownloadCallBack) {
							DownloadManager.DownloadCallBack downloadCallBack = (DownloadManager.DownloadCallBack) callback;
							// While callbackPending is still true and the item is STARTED, LOADING
							// or CANCELLED, a fresh DownloadCallback replaces any existing one and
							// callbackPending clears. Otherwise a DownloadCallback is added only
							// when none is set.
							if (!callbackPending
									|| !(info.getState().equals(
											HttpHandler.State.STARTED)
											|| info.getState().equals(
													HttpHandler.State.LOADING) || info
												.getState().equals(
														HttpHandler.State.CANCELLED))) {
								if (downloadCallBack.getBaseCallBack() == null) {
									downloadCallBack
											.setBaseCallBack(new DownloadCallback());
								}
							} else {
								downloadCallBack.setBaseCallBack(new DownloadCallback());
								callbackPending = false;
							}
						}

						// The holder is stored weakly as the callback's user tag, where
						// DownloadCallback.refreshHolder reads it. Because holders follow recycled
						// views, an event redraws whatever row that holder currently shows.
						callback.setUserTag(new WeakReference<GridRowHolder>(holder));
					}

					checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
					// The new listener is set before setChecked. Otherwise a listener left from
					// the recycled view's previous row would write this state under that row's
					// index.
					checkBox.setOnCheckedChangeListener(new CheckChangeListener(
							position, i));
					// Seeds missing keys, so the Boolean read next is never null when it is
					// unboxed.
					if (checkStates.get(position * LINE_GRID_SIZE + i) == null) {
						checkStates.put(position * LINE_GRID_SIZE + i, false);
					}
					checkBox.setChecked(checkStates.get(position
							* LINE_GRID_SIZE + i));

				} else {
					gridView.setVisibility(View.INVISIBLE);
					item_layout.setVisibility(View.GONE);

					// Drops keys of padding cells so checkStates.size() counts only real items for
					// the all-selected test.
					if (checkStates.get(position * LINE_GRID_SIZE + i) != null) {
						checkStates.remove(position * LINE_GRID_SIZE + i);
					}
				}
			}

			return convertView;
		}

		/**
		 * A new dialog is built for each tap and replaces deleteMenu. setVideo runs before show so
		 * onCreate can bind the listeners to this video.
		 */
		private void showDeleteMenu(DownloadInfo video) {
			deleteMenu = new DeleteMenuDialog(activity, R.style.dialog);
			deleteMenu.setVideo(video);
			deleteMenu.show();
		}

		/**
		 * Removes the id and its comma from the stored comma-terminated list; other ids stay.
		 */
		private void removeCompletedId(long videoId) {
			String videoID = videoId + "";
			SharedPreferences sp = ApplicationContext.sharepre;
			String completeMarks = sp.getString("first_comp_ids", "");
			if (("," + completeMarks).contains("," + videoID + ",")) {
				// Example: "12,7,3," without 7 becomes ",12,7,3,", then ",12,3,", then "12,3,"
				// after substring(1).
				completeMarks = ("," + completeMarks).replace("," + videoID + ",", ",").substring(1);
				sp.edit()
						.putString("first_comp_ids", completeMarks)
						.commit();
			}
		}

		/**
		 * Same removal for the played-ids list. Example: "7," without 7 becomes ",7,", then ",",
		 * then "".
		 */
		private void removeClickedId(long videoId) {
			String videoID = videoId + "";
			SharedPreferences sp = ApplicationContext.sharepre;
			String clickeds = sp.getString("first_click_ids", "");
			if (("," + clickeds).contains("," + videoID + ",")) {
				clickeds = ("," + clickeds).replace("," + videoID + ",", ",").substring(1);
				sp.edit()
						.putString("first_click_ids", clickeds)
						.commit();
			}
		}

		/**
		 * The extra broadcast and preference cleanup run only for finished (SUCCESS) items.
		 * Other items are just removed from the manager.
		 */
		void deleteDownload(DownloadInfo info) {
			try {
				if (info.getState().value() == HttpHandler.State.SUCCESS.value()) {
					// For a finished item that was never played, deletion sends the broadcast that
					// markFirstClicked would have sent on its first play.
					if (!isFirstClicked(info.getVideo_id())) {
						sendDeleteItemBroadcast();
					}
					removeCompletedId(info.getVideo_id());
					removeClickedId(info.getVideo_id());
				}
				// Runs for every state. A DbException is only logged and the item stays in the
				// manager.
				downloadManager.removeDownload(info);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		private void dismissDeleteMenu() {
			if (deleteMenu != null && deleteMenu.isShowing()) {
				deleteMenu.dismiss();
			}
		}

		/**
		 * Each share target uses the title as the description when the description is empty. The
		 * share link is built from the video id.
		 */
		class MenuItemClickListener implements View.OnClickListener {

			DownloadInfo info;

			public MenuItemClickListener(DownloadInfo info) {
				this.info = info;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.share_to_qq:
					if (AppUtils.isStringEmpty(info.getVideo_des())) {
						ShareHelper.getInstance(
								activity,
								info.getVideo_title(),
								info.getVideo_title(),
								info.getVideo_img_url(),
								ApiUrls.getShareUrl(info.getVideo_id()
										+ "")).performShare(SHARE_MEDIA.QQ);
					} else {
						ShareHelper.getInstance(
								activity,
								info.getVideo_title(),
								info.getVideo_des(),
								info.getVideo_img_url(),
								ApiUrls.getShareUrl(info.getVideo_id()
										+ "")).performShare(SHARE_MEDIA.QQ);
					}
					dismissDeleteMenu();
					break;

				case R.id.share_to_sina:
					if (AppUtils.isStringEmpty(info.getVideo_des())) {
						ShareHelper.getInstance(
								activity,
								info.getVideo_title(),
								info.getVideo_title(),
								info.getVideo_img_url(),
								ApiUrls.getShareUrl(info.getVideo_id()
										+ "")).performShare(SHARE_MEDIA.SINA);
					} else {
						ShareHelper.getInstance(
								activity,
								info.getVideo_title(),
								info.getVideo_des(),
								info.getVideo_img_url(),
								ApiUrls.getShareUrl(info.getVideo_id()
										+ "")).performShare(SHARE_MEDIA.SINA);
					}
					dismissDeleteMenu();
					break;

				case R.id.share_to_wx:
					if (AppUtils.isStringEmpty(info.getVideo_des())) {
						ShareHelper.getInstance(
								activity,
								info.getVideo_title(),
								info.getVideo_title(),
								info.getVideo_img_url(),
								ApiUrls.getShareUrl(info.getVideo_id()
										+ "")).performShare(SHARE_MEDIA.WEIXIN);
					} else {
						ShareHelper.getInstance(
								activity,
								info.getVideo_title(),
								info.getVideo_des(),
								info.getVideo_img_url(),
								ApiUrls.getShareUrl(info.getVideo_id()
										+ "")).performShare(SHARE_MEDIA.WEIXIN);
					}
					dismissDeleteMenu();
					break;

				case R.id.share_to_circle_friends:
					if (AppUtils.isStringEmpty(info.getVideo_des())) {
						ShareHelper
								.getInstance(
										activity,
										info.getVideo_title(),
										info.getVideo_title(),
										info.getVideo_img_url(),
										ApiUrls.getShareUrl(info.getVideo_id()
												+ ""))
								.performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
					} else {
						ShareHelper
								.getInstance(
										activity,
										info.getVideo_title(),
										info.getVideo_des(),
										info.getVideo_img_url(),
										ApiUrls.getShareUrl(info.getVideo_id()
												+ ""))
								.performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
					}
					dismissDeleteMenu();
					break;

				case R.id.share_to_tencent_weibo:
					if (AppUtils.isStringEmpty(info.getVideo_des())) {
						ShareHelper.getInstance(
								activity,
								info.getVideo_title(),
								info.getVideo_title(),
								info.getVideo_img_url(),
								ApiUrls.getShareUrl(info.getVideo_id()
										+ "")).performShare(SHARE_MEDIA.TENCENT);
					} else {
						ShareHelper.getInstance(
								activity,
								info.getVideo_title(),
								info.getVideo_des(),
								info.getVideo_img_url(),
								ApiUrls.getShareUrl(info.getVideo_id()
										+ "")).performShare(SHARE_MEDIA.TENCENT);
					}
					dismissDeleteMenu();
					break;
				case R.id.share_to_qzone:
					if (AppUtils.isStringEmpty(info.getVideo_des())) {
						ShareHelper.getInstance(
								activity,
								info.getVideo_title(),
								info.getVideo_title(),
								info.getVideo_img_url(),
								ApiUrls.getShareUrl(info.getVideo_id()
										+ "")).performShare(SHARE_MEDIA.QZONE);
					} else {
						ShareHelper.getInstance(
								activity,
								info.getVideo_title(),
								info.getVideo_des(),
								info.getVideo_img_url(),
								ApiUrls.getShareUrl(info.getVideo_id()
										+ "")).performShare(SHARE_MEDIA.QZONE);
					}
					dismissDeleteMenu();
					break;
				// Uses the android.text ClipboardManager, cast from the clipboard system service.
				case R.id.share_to_copy_link:
					ClipboardManager cmb = (ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(ApiUrls.getShareUrl(info.getVideo_id() + ""));
					dismissDeleteMenu();
					Toast.makeText(activity, "已复制链接到剪贴板", Toast.LENGTH_SHORT)
							.show();
					break;
				// Removes the download and its stored id marks, then closes the menu.
				case R.id.delete:
					deleteDownload(info);
					dismissDeleteMenu();
					break;
				case R.id.cancel:
					dismissDeleteMenu();
					break;

				}
			}

		}

		/**
		 * A bottom-anchored, full-width menu. Dialog.onCreate runs on the first show, so setVideo
		 * must be called before show for the listeners to get the video.
		 */
		private class DeleteMenuDialog extends AlertDialog {
			private DownloadInfo info;

			public DeleteMenuDialog(Context context, int defStyle) {
				super(context, defStyle);
			}

			public DeleteMenuDialog(Context context) {
				super(context);
			}

			public void setVideo(DownloadInfo info) {
				this.info = info;
			}

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				View view = LayoutInflater.from(activity).inflate(
						R.layout.pop_up_delete_menu, null);
				setContentView(view);
				Window dialogWindow = getWindow();
				dialogWindow.setGravity(Gravity.BOTTOM);
				dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				dialogWindow.setWindowAnimations(R.style.home_menu);

				view.findViewById(R.id.share_to_qq).setOnClickListener(
						new MenuItemClickListener(info));
				view.findViewById(R.id.share_to_sina).setOnClickListener(
						new MenuItemClickListener(info));
				view.findViewById(R.id.share_to_wx).setOnClickListener(
						new MenuItemClickListener(info));
				view.findViewById(R.id.share_to_circle_friends)
						.setOnClickListener(new MenuItemClickListener(info));
				view.findViewById(R.id.share_to_tencent_weibo)
						.setOnClickListener(new MenuItemClickListener(info));
				view.findViewById(R.id.share_to_qzone).setOnClickListener(
						new MenuItemClickListener(info));
				view.findViewById(R.id.share_to_copy_link).setOnClickListener(
						new MenuItemClickListener(info));

				// The download entry is hidden, since every item here is already a download.
				view.findViewById(R.id.download_btn).setVisibility(View.GONE);
				view.findViewById(R.id.delete).setOnClickListener(
						new MenuItemClickListener(info));
				view.findViewById(R.id.cancel).setOnClickListener(
						new MenuItemClickListener(info));

			}
		}

		private class ShowMenuClickListener implements View.OnClickListener {
			private DownloadInfo info;

			public ShowMenuClickListener(DownloadInfo info) {
				this.info = info;
			}

			@Override
			public void onClick(View v) {
				showDeleteMenu(info);
			}
		}

		/**
		 * Resolves its item once, from the flat index at bind time. If the index is past the end
		 * of items, info stays null and a click outside edit mode does nothing.
		 */
		private class ItemClickListener implements View.OnClickListener {

			int row;
			int column;
			int position;
			DownloadInfo info;

			public ItemClickListener(int row, int column) {
				this.row = row;
				this.column = column;
				this.position = row * LINE_GRID_SIZE + column;
				if (position < adapter.items.size()) {
					this.info = adapter.items.get(position);
				}
			}

			@Override
			public void onClick(View v) {
				Logger.v("OfflineFragment", "offlineFragment----click");
				// In edit mode a tap toggles this item's check instead of acting on the download.
				// It relies on getView having seeded the key.
				if (editMode) {
					if (adapter.checkStates.get(position)) {
						adapter.checkStates.put(position, false);
					} else {
						adapter.checkStates.put(position, true);
					}
					refreshSelectionState();
					adapter.notifyDataSetChanged();
				} else {

					if (info != null) {
						// The network and Wi-Fi checks apply only to unfinished items. Finished
						// items play from the saved file without a network.
						if (!info.getState().equals(HttpHandler.State.SUCCESS)) {
							if (!AppUtils.isNetworkAvailable()) {
								AppUtils.showToastFromBottom("无网络，请检查");
								return;
							} else {
								// The check passes on Wi-Fi or when the allow_non_wifi_download
								// preference is true. Otherwise a toast is shown and the click
								// stops here.
								if (AppUtils.isWiFi()
										|| ApplicationContext.sharepre
												.getBoolean(
														"allow_non_wifi_download",
														false)) {
								} else {
									AppUtils.showToastFromBottom("当前设置只在wifi网络下缓存视频");
									return;
								}
							}

						}
						// Active items are stopped, paused or failed items are resumed with a
						// fresh callback, and finished items are played.
						switch (info.getState()) {
						case WAITING:
						case STARTED:
						case LOADING:
							synchronized (this) {
								try {
									downloadManager.stopDownload(info);
								} catch (DbException e) {
									LogUtils.e(e.getMessage(), e);
								}
							}

							break;
						case CANCELLED:
						case FAILURE:
							try {
								downloadManager.resumeDownload(info,
										new DownloadCallback());
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
							adapter.notifyDataSetChanged();
							break;
						case SUCCESS:

							// If the saved file is gone, the record is removed and the list
							// redrawn instead of starting playback.
							if (new File(info.getFileSavePath()).exists() == false) {
								try {
									AppUtils.showToast("视频已被删除，请重新下载");
									downloadManager.removeDownload(info);
									adapter.notifyDataSetChanged();
								} catch (DbException e) {
									e.printStackTrace();
								}
								return;
							}
							// Marks the id as played before playback starts, which sends the
							// delete-item broadcast on the first play only.
							markFirstClicked(info.getVideo_id());
							// Builds a video with a single source from the saved download's URLs,
							// id, title and image, for the player activity.
							TomatoVideo curVideo = new TomatoVideo();
							ArrayList<VideoSource> videoSourceList = new ArrayList<VideoSource>();
							VideoSource videoSource = new VideoSource();
							videoSource.setDirect_url(info.getDirect_url());
							videoSource.setProvider(info.getProvider());
							videoSource.setSource_url(info.getSource_url());
							videoSourceList.add(videoSource);

							curVideo.setVideoSourceList(videoSourceList);
							curVideo.setId(info.getVideo_id());
							curVideo.setTitle(info.getVideo_title());

							ImageUrls imageurls = new ImageUrls();
							imageurls.setUrl(info.getVideo_img_url());
							curVideo.setImageurls(imageurls);
							Intent videoIntent = new Intent();
							videoIntent.setClass(activity, VideoActivity.class);
							videoIntent.putExtra("serie_id",
									info.getSerie_id());
							videoIntent.putExtra("online_users", 0);
							videoIntent
									.putExtra("current_video", curVideo);
							activity.startActivity(videoIntent);
							// This key is the same one that shows the "new" badge in GridRowHolder, so
							// removing it hides the badge after the first play.
							ApplicationContext.sharepre
									.edit()
									.remove(info.getVideo_id() + "")
									.commit();
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}

		/**
		 * Writes each checkbox change into checkStates at the cell's flat index and refreshes the
		 * toolbar buttons.
		 */
		private class CheckChangeListener implements
				CompoundButton.OnCheckedChangeListener {

			int row;
			int column;
			int position;

			public CheckChangeListener(int row, int column) {
				this.row = row;
				this.column = column;
				this.position = row * LINE_GRID_SIZE + column;
			}

			@Override
			public void onCheckedChanged(CompoundButton view, boolean checked) {
				checkStates.put(position, checked);
				refreshSelectionState();
			}
		}
	}

	/**
	 * Finds the four cell views once, in grid1..grid4 order, so index i is column i. The row list
	 * is swapped in update when the view is recycled.
	 */
	public class GridRowHolder {
		private int[] gridIds = new int[] { R.id.grid1, R.id.grid2, R.id.grid3,
				R.id.grid4 };
		private List<View> gridViews;
		private ArrayList<DownloadInfo> downloads;

		public GridRowHolder(ArrayList<DownloadInfo> downloads, View convertView) {
			this.downloads = downloads;
			gridViews = new ArrayList<View>();
			for (int id : gridIds) {
				View view = convertView.findViewById(id);
				gridViews.add(view);
			}
		}

		View getGridView(int i) {
			return gridViews.get(i);
		}

		/**
		 * Swaps in the recycled view's new row and redraws its real cells. Padding cells are
		 * skipped here and hidden by getView.
		 */
		public void update(ArrayList<DownloadInfo> downloads) {
			this.downloads = downloads;
			for (int i = 0; i < downloads.size(); i++) {
				View convertView = gridViews.get(i);
				DownloadInfo info = downloads.get(i);
				if (info != null) {
					// On a non-Wi-Fi connection without "allow_non_wifi_download", any item that is
					// not finished is stopped as soon as its row is drawn.
					if (info.getState().value() != HttpHandler.State.SUCCESS.value()
							&& !AppUtils.isWiFi()
							&& !ApplicationContext.sharepre.getBoolean(
									"allow_non_wifi_download", false)) {
						try {
							downloadManager.stopDownload(info);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					refresh(convertView, info);
				}
			}
		}

		/**
		 * Redraws the current row without swapping it. Called when the holder is created and by
		 * DownloadCallback on each download event.
		 */
		public void refresh() {
			for (int i = 0; i < downloads.size(); i++) {
				View convertView = gridViews.get(i);
				DownloadInfo info = downloads.get(i);
				if (info != null) {
					if (info.getState().value() != HttpHandler.State.SUCCESS.value()
							&& !AppUtils.isWiFi()
							&& !ApplicationContext.sharepre.getBoolean(
									"allow_non_wifi_download", false)) {
						try {
							downloadManager.stopDownload(info);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					refresh(convertView, info);
				}
			}
		}

		/**
		 * Percent = progress * 100 / length, with MB values truncated. Example: 3 MB of 12 MB
		 * shows 25% and "3M/12M". A 500 KB file has fileLengthM 0, so it shows "0M/1M".
		 */
		public void refresh(View convertView, DownloadInfo info) {

			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView status = (TextView) convertView.findViewById(R.id.status);
			ProgressBar progressBar = (ProgressBar) convertView
					.findViewById(R.id.offline_bar);
			ImageView newIV = (ImageView) convertView
					.findViewById(R.id.video_img_new);
			ImageView controlIV = (ImageView) convertView
					.findViewById(R.id.control_img);
			TextView percentTotal = (TextView) convertView
					.findViewById(R.id.percent);
			TextView percent = (TextView) convertView
					.findViewById(R.id.percent_number);

			// A true preference stored under the video id shows the new badge. ItemClickListener
			// removes that key on the first play.
			newIV.setVisibility(ApplicationContext.sharepre.getBoolean(
					info.getVideo_id()+"", false) ? View.VISIBLE : View.GONE);

			title.setText(info.getVideo_title());
			// Kept outside the branch so the SUCCESS case can show the total size.
			int fileLengthM;
			// A length of 0 or less, as before a download learns its size, shows zeros and avoids
			// dividing by zero.
			if (info.getFileLength() > 0) {
				progressBar.setProgress((int) (info.getProgress() * 100 / info
						.getFileLength()));
				int percentNumber = (int) (info.getProgress() * 100 / info
						.getFileLength());
				fileLengthM = (int) (info.getFileLength() / 1024f / 1024f);
				int progressM = (int) (info.getProgress() / 1024f / 1024f);
				if (fileLengthM >= 1) {
					percentTotal.setText(progressM + "M/" + fileLengthM + "M");
					percent.setText(percentNumber + "%");
				} else {
					percentTotal.setText(progressM + "M/" + 1 + "M");
					percent.setText(percentNumber + "%");
				}
				Logger.d("OfflineFragment", percentNumber + "%下载进度"
						+ info.getProgress() / 1024 / 1024 + "M/"
						+ info.getFileLength() / 1024 / 1024 + "M");
			} else {

				progressBar.setProgress(0);
				percentTotal.setText("0M");
				percent.setText("0%");
				fileLengthM = 0;
			}
			// The status and progress bar are made visible first, and only the SUCCESS case hides
			// the bar again, so a recycled view does not keep an earlier hidden bar.
			status.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			HttpHandler.State state = info.getState();
			switch (state) {
			case WAITING:
				status.setText("排队中");
				controlIV.setVisibility(View.VISIBLE);
				controlIV.setImageResource(RES_WAITING);
				Logger.d("OfflineFragment", "排队中");
				break;
			case STARTED:
				status.setText("开始");
				controlIV.setVisibility(View.VISIBLE);
				controlIV.setImageResource(RES_LOADING);
				Logger.d("OfflineFragment", "开始下载");
				break;
			case LOADING:
				status.setText("下载中");
				controlIV.setVisibility(View.VISIBLE);
				controlIV.setImageResource(RES_LOADING);
				progressBar.setVisibility(View.VISIBLE);
				Logger.d("OfflineFragment",
						"下载中progress=" + info.getProgress() / 1024 / 1024 + "M");
				break;
			case CANCELLED:
				status.setText("暂停");
				controlIV.setVisibility(View.VISIBLE);
				controlIV.setImageResource(RES_PAUSED);
				Logger.d("OfflineFragment", "暂停下载");
				break;
			case FAILURE:
				controlIV.setVisibility(View.VISIBLE);
				controlIV.setImageResource(RES_PAUSED);
				status.setText("下载失败");
				Logger.d("OfflineFragment", "下载失败");

				break;

			case SUCCESS:
				status.setText("下载完成");
				controlIV.setVisibility(View.GONE);
				progressBar.setVisibility(View.INVISIBLE);
				// A finished item shows its total size, with anything under 1 MB shown as 1M.
				if (fileLengthM >= 1) {
					percentTotal.setText(fileLengthM + "M");
					percent.setText("100%");
				} else {
					percentTotal.setText(1 + "M");
					percent.setText("100%");
				}

				// When the only item of the downloading list (serie id -1) finishes, the fragment
				// leaves the back stack, but only if there is an entry to pop.
				if (serieId == -1 && adapter.items.size() == 1) {
					FragmentManager fm = getFragmentManager();
					if (fm != null && fm.getBackStackEntryCount() > 0) {
						fm.popBackStack();
					}
				}

				Logger.d("OfflineFragment", "下载完成");
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Every download event redraws whichever row the holder attached in getView currently shows. If
	 * the holder has been collected, the event only updates the download state.
	 */
	private class DownloadCallback extends
			RequestCallBack<File> {

		/**
		 * userTag is the WeakReference<GridRowHolder> that getView sets, so the cast holds only
		 * for callbacks bound there. It redraws all cells of that holder's current row.
		 */
		private void refreshHolder() {
			if (userTag != null) {
				@SuppressWarnings("unchecked")
				WeakReference<GridRowHolder> ref = (WeakReference<GridRowHolder>) userTag;
				GridRowHolder holder = ref.get();
				if (holder != null) {
					holder.refresh();
				}
			}
		}

		@Override
		public void onStart() {
			refreshHolder();

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshHolder();

		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshHolder();

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshHolder();

		}

		@Override
		public void onCancelled() {
			refreshHolder();
		}
	}

	/**
	 * Set once per fragment instance and cleared by the first rebind described in getView.
	 */
	private boolean callbackPending = true;

}
