/*
 * Shows the offline downloads as a list whose rows each hold four grid cells, one cell per group
 * of downloads. onActivityCreated splits the DownloadManager's list into groups: every unfinished
 * download goes into one group under key -1, which is always placed first, and finished downloads
 * are grouped by serie id in first-seen order. DownloadListAdapter then pads those group ids into
 * rows of four, and ItemViewHolder binds each cell's progress and state. Edit mode keeps one check
 * flag per group, keyed by the flat index row*4+cell, and delete shows a progress dialog through
 * FragmentHandler before a DeleteGroupsRunnable is posted. Comma-terminated id lists in the shared
 * preferences record which finished videos were opened.
 */
package com.lorrono.baodiantvhd.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.download.DownloadInfo;
import com.lorrono.baodiantvhd.download.DownloadManager;
import com.lorrono.baodiantvhd.download.DownloadService;
import com.lorrono.baodiantvhd.json.entity.ImageUrls;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.json.entity.VideoSource;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.FileUtils;
import com.lorrono.baodiantvhd.util.Logger;
import com.lorrono.baodiantvhd.view.WatchHistoryPopup;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the click listener for every header and edit-bar button; onClick dispatches on the
 * view id.
 */
public class OfflineListFragment extends Fragment implements OnClickListener {

	/**
	 * Set in onCreateView and returned by getOfflineListFragment; nothing here clears it.
	 */
	private static OfflineListFragment instance;
	private FragmentActivity activity;
	private Context appContext;
	DownloadManager downloadManager;
	DownloadListAdapter listAdapter;
	TextView noDataTip;
	TextView loadingTip;
	LinearLayout editLayout;
	private TextView selectAllButton;
	private TextView deleteButton; 
	private TextView editButton;	
	private ImageView historyButton;
	/**
	 * Assigned in onActivityCreated to the same map object that is handed to the adapter, so both
	 * see one grouping.
	 */
	HashMap<Integer, List<DownloadInfo>> successSerieMap;

	private ProgressDialog progressDialog;//删除时显示进度框

	/**
	 * Read by getView to show the checkboxes and by ItemClickListener to toggle checks instead of
	 * opening a video.
	 */
	boolean editMode;
	/**
	 * Control icons that bindItem picks according to the download state.
	 */
	final public static int RES_WAITING = R.drawable.offline_loading_wait;
	final public static int RES_LOADING = R.drawable.offline_loading_start;
	final public static int RES_PAUSED = R.drawable.offline_loading_pause;
	/**
	 * Cells per list row; ItemViewHolder looks up exactly four grid views, so this value must stay
	 * equal to that count.
	 */
	public final int LINE_GRID_SIZE = 4;
	/**
	 * When true, the next getView of the downloading cell replaces the download's base callback
	 * with one bound to the current holder; onResume sets it back to true.
	 */
	private boolean firstLoad = true;

	/**
	 * Runs on the main thread through FragmentHandler: what 0 shows a non-cancelable spinner (the
	 * dialog is created once and reused), and what 1 dismisses it and shows the no-data tip if the
	 * manager's list is now empty.
	 */
	private void handleProgressMessage(int what) {
		switch(what) {
		case 0:
			Logger.v("test", "-----------"+System.currentTimeMillis());
			if (progressDialog==null) {
				progressDialog = new ProgressDialog(activity);
			}
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("删除中...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			break;
		case 1:
			Logger.v("test", "==========="+System.currentTimeMillis());
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			List<DownloadInfo> downloads = downloadManager.getDownloadInfoList();
			// This only shows the tip and never hides it, so an emptied list keeps the tip
			// visible.
			if (downloads == null || downloads.isEmpty()) {
				noDataTip.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = getActivity();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered on the application context rather than the view, so it lives
		// from onCreate to onDestroy, where the matching unregister call happens.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorrono.baodiantv.DOWNLOAD_STATE_CHANGED");
		filter.addAction("com.lorrono.baodiantv.FIND_ALL_DOWNLOAD_INFO_COMPLETE");
		ApplicationContext.mContext.registerReceiver(receiver, filter);
	}

	/**
	 * Posts a GroupDownloadsRunnable on the fragment's handler with a one-second delay instead of
	 * regrouping at once.
	 */
	final void postRefresh() {
		handler.postDelayed(new GroupDownloadsRunnable(this), 1000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_offline_serie_list, container, false);

		ImageView topBack = (ImageView) view.findViewById(R.id.top_back);
		topBack.setOnClickListener(this);

		RelativeLayout topSearch = (RelativeLayout) view.findViewById(R.id.top_search_rl); 
		topSearch.setOnClickListener(this);

		historyButton = (ImageView) view.findViewById(R.id.top_history);
		historyButton.setOnClickListener(this);
		editButton = (TextView) view.findViewById(R.id.edit_btn);
		editButton.setOnClickListener(this);

		ListView offlineListView = (ListView) view.findViewById(R.id.offline_listview);
		// Adds a footer before any adapter is set on the list.
		AppUtils.addListviewFooter(activity, offlineListView, null);
		noDataTip = (TextView) view.findViewById(R.id.tip_no_data);
		loadingTip = (TextView) view.findViewById(R.id.tip_loading_data);

		//编辑状态下布局
		editLayout = (LinearLayout) view.findViewById(R.id.ll_edit);
		selectAllButton = (TextView) view.findViewById(R.id.bt_select_all);
		deleteButton = (TextView) view.findViewById(R.id.bt_del);
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		appContext = activity.getApplicationContext();
		// Publishes this fragment through the static accessor once its views exist.
		instance = this;

		downloadManager = DownloadService.getDownloadManager(ApplicationContext.mContext);

		int downloadListCount = downloadManager.getDownloadInfoListCount();

		int backUpListCount = downloadManager.getBackupDownloadInfoListCount();

		//如果已安装的下载列表为空，备份目录下却还有下载的文件
		if(downloadListCount == 0 && backUpListCount>0 && !offlineDirIsEmpty()){
			addBackupDownloadInfo(downloadManager);
		}

		// The adapter starts empty; its data arrives in onActivityCreated, so until then getCount
		// returns 0.
		listAdapter = new DownloadListAdapter(appContext);

		offlineListView.setAdapter(listAdapter);

		return view;
	}

	public DownloadListAdapter getDownloadListAdapter() {
		return listAdapter;
	}

	public static OfflineListFragment getOfflineListFragment() {
		return instance;
	}

	public HashMap<Integer, List<DownloadInfo>> getSuccessDownloadSerieMap() {
		return successSerieMap;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (activity == null) {
			activity = getActivity();
		}
		appContext = activity.getApplicationContext();

		List<DownloadInfo> allList = downloadManager.getDownloadInfoList();
		if (allList == null || allList.isEmpty()) {
			// While the manager is still loading, the loading tip is shown instead, because an
			// empty list then does not yet mean there is no data.
			if(downloadManager.getIsDownloadInfoLoaded()){//下载列表加载完成，list为空
				noDataTip.setVisibility(View.VISIBLE);
			}else{
				loadingTip.setVisibility(View.VISIBLE);	
			}

		} else {
			// The no-data tip is not touched here, only the loading tip.
			loadingTip.setVisibility(View.GONE);
		}
		ArrayList<Integer> serieIds = new ArrayList<Integer>();
		HashMap<Integer, List<DownloadInfo>> downloadSerieMap = new HashMap<Integer, List<DownloadInfo>>();

		// The null check is inside the loop condition, so a null list yields empty ids and an
		// empty map.
		for (int i = 0; allList != null && i < allList.size(); i++) {
			if(allList.get(i).getState() != HttpHandler.State.SUCCESS){
				if(!serieIds.contains(-1)){//缓存中
					serieIds.add(0,-1);
					downloadSerieMap.put(-1, new ArrayList<DownloadInfo>());
					downloadSerieMap.get(-1).add(allList.get(i));
				}else{
					downloadSerieMap.get(-1).add(allList.get(i));
				}

			}else{
				if(!serieIds.contains(allList.get(i).getSerie_id())){
					serieIds.add(allList.get(i).getSerie_id());
					downloadSerieMap.put(allList.get(i).getSerie_id(), new ArrayList<DownloadInfo>());
					downloadSerieMap.get(allList.get(i).getSerie_id()).add(allList.get(i));
				}else{
					downloadSerieMap.get(allList.get(i).getSerie_id()).add(allList.get(i));
				}
			}
		}
		successSerieMap = downloadSerieMap ;
		// Passing the grouping resets every check flag and the select-all label.
		listAdapter.setData(serieIds, downloadSerieMap);
	}

	/**
	 * The ids are stored in one comma-terminated string, and the lookup matches a whole id.
	 */
	private boolean isFirstClicked(int videoId) {
		SharedPreferences sharedPreferences = ApplicationContext.sharepre;
		String clickedIds = sharedPreferences.getString("first_click_ids", "");
		// Example: stored "12,345," becomes ",12,345,", which contains ",345," for id 345 but not
		// ",34," for id 34.
		return ("," + clickedIds).contains("," + videoId + ",");
	}

	/**
	 * Sends a broadcast with a fixed action through the application context; it is used when a
	 * finished video is first opened or deleted unopened.
	 */
	private void sendDeleteBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.lorrono.baodiantv.deleteItem");
		ApplicationContext.mContext.sendBroadcast(intent);
	}

	private void removeCompletedId(long videoIdNumber) {
		String videoId = "" + videoIdNumber;
		SharedPreferences sharedPreferences = ApplicationContext.sharepre;
		String completedIds = sharedPreferences.getString("first_comp_ids", "");
		if (("," + completedIds).contains("," + videoId + ",")) {
			// Example: "12,345,7," with id 345 becomes ",12,345,7,", the replace gives ",12,7,",
			// and substring(1) stores "12,7,".
			completedIds = ("," + completedIds).replace("," + videoId + ",", ",").substring(1);
			sharedPreferences.edit().putString("first_comp_ids", completedIds).apply();
		}
	}

	private void removeClickedId(long videoIdNumber) {
		String videoId = "" + videoIdNumber;
		SharedPreferences sharedPreferences = ApplicationContext.sharepre;
		String clickedIds = sharedPreferences.getString("first_click_ids", "");
		if (("," + clickedIds).contains("," + videoId + ",")) {
			// Uses the same prefix, replace and strip steps as removeCompletedId, but on the
			// clicked-id list.
			clickedIds = ("," + clickedIds).replace("," + videoId + ",", ",").substring(1);
			sharedPreferences.edit().putString("first_click_ids", clickedIds).apply();
		}
	}

	/**
	 * True when any video in the group has a preference key equal to its id as a string; an empty
	 * group returns false. ItemClickListener removes that key after playback, which hides the
	 * mark.
	 */
	private boolean hasCachedVideo(List<DownloadInfo> downloadInfos) {
		boolean hasCachedIndeed = false;
		for(int i = 0 ; i< downloadInfos.size() ;i++){
			String videoId = "" + downloadInfos.get(i).getVideo_id();
			if (ApplicationContext.sharepre.contains(videoId)) {
				hasCachedIndeed = true;
				break;
			}
		}
		return hasCachedIndeed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_back://返回
			FragmentManager fragmentManager = getFragmentManager();
			// Pops back to the first back-stack entry, inclusive, which clears the whole back
			// stack; with an empty stack nothing happens.
			if(fragmentManager.getBackStackEntryCount() > 0)
				fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;

		case R.id.top_search_rl://搜索
			Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);//获取当前的fragment
			// The check looks at R.id.content, while the replace below targets
			// R.id.real_first_content.
			if (fragment != null && fragment instanceof SearchFragment) {
				return;
			}
			//创建新的fragment
			SearchFragment layoutFragment = new SearchFragment();
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			//事务提交到队列中
			ft.replace(R.id.real_first_content, layoutFragment);
			ft.addToBackStack(null);
			ft.commit();
			break;

		case R.id.top_history://历史
			new WatchHistoryPopup(activity, historyButton).show();
			break;

		case R.id.edit_btn: //编辑
			// The button's label is the edit-mode state, so the literals compared here must match
			// the ones set in both branches.
			if ("编辑".equals(editButton.getText())) {
				// getCount counts rows of four, so it is 0 only when there are no groups at all.
				if(listAdapter.getCount() != 0){
					editButton.setText("完成");
					editLayout.setVisibility(View.VISIBLE);
					setEditMode(true);
					updateSelectAllButton();
				}else{
					AppUtils.showToastFromBottom("你还没有可编辑的内容哦");
				}
			} else {
				editButton.setText("编辑");
				editLayout.setVisibility(View.GONE);
				// All checks are cleared before edit mode is left.
				listAdapter.configCheckMap(false);
				setEditMode(false);
			}
			break;
		case R.id.bt_select_all: //全选
			// The label decides the direction: "全选" checks all, and any other label clears all.
			if ("全选".equals(selectAllButton.getText())) {
				listAdapter.configCheckMap(true);
			} else {
				listAdapter.configCheckMap(false);
			}
			updateSelectAllButton();
			break;
		case R.id.bt_del://删除
			// Message 0 is queued first, so the dialog is shown before the DeleteGroupsRunnable
			// runs half a second later.
			handler.sendEmptyMessage(0);
			handler.postDelayed(new DeleteGroupsRunnable(this), 500);
			break;

		default:
			break;
		}
	}
	/**
	 * 备份目录下是否为空目录
	 */
	public boolean offlineDirIsEmpty(){
		// Stays true when the path is missing, is not a directory, or lists no entries.
		boolean isEmpty = true;
		File file = new File(FileUtils.getOfflineDire());
		if(file.exists() && file.isDirectory()){
			String files[] = file.list();
			if(files.length >  0){
				isEmpty = false;
			}
		}
		return isEmpty;
	}
	/**
	 *恢复数据库
	 */
	public void addBackupDownloadInfo(DownloadManager downloadManager){
		// Collects restored rows so that they are appended to the manager's in-memory list in one
		// step after the scan.
		final ArrayList<DownloadInfo> cacheList = new  ArrayList<DownloadInfo>();
		int downloadListCount = downloadManager.getDownloadInfoListCount();
		File file = new File(FileUtils.getOfflineDire());
		if(file.exists()){
			File files[] = file.listFiles();
			if(files.length > 0 && (downloadListCount == 0)){
				for(File f:files){
					String fileName = f.getName();
					// The video id is the file name up to its first dot, and the video file is
					// expected as that id plus ".mp4". Example: "123.mp4" gives "123" and checks
					// <offline dir>/123.mp4.
					String videoIdStr = fileName.substring(0,fileName.indexOf("."));
					String savePath  = FileUtils.getOfflineDire()+"/"+videoIdStr+".mp4";
					File videoFile = new File(savePath);	
					DownloadInfo info = getDownloadInfo(videoIdStr);

					// A row is copied from the backup database only when the video file exists and
					// the main database has no row for that id.
					if(videoFile.exists() && info == null){
						DownloadInfo backInfo = getBackupDownloadInfo(videoIdStr);
						if(backInfo != null){
							downloadManager.getAsyncDatabaseService().saveBindingId(downloadManager.getDb(), backInfo);
							cacheList.add(backInfo);
						}
					}
				}
				downloadManager.getDownloadInfoList().addAll(cacheList);
			}

		}

	}
	/**
	 * Looks up the first row whose video_id equals the string through a newly created
	 * DownloadManager; it returns null when no row matches or when the query throws DbException.
	 */
	public DownloadInfo getDownloadInfo(String videoIdStr){
		DownloadManager downloadManager = new DownloadManager(ApplicationContext.mContext);
		DbUtils dbUtils = downloadManager.getDb();
		DownloadInfo downloadInfo = null;
		try {
			downloadInfo = dbUtils.findFirst(Selector.from(DownloadInfo.class).where("video_id", "=", videoIdStr));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return downloadInfo;
	}
	/**
	 * Same lookup against the backup database; it returns null when that database is unavailable.
	 */
	public DownloadInfo getBackupDownloadInfo(String videoIdStr){
		DownloadManager downloadManager = new DownloadManager(ApplicationContext.mContext);	
		DownloadInfo downloadInfo = null;
		DbUtils dbUtils = downloadManager.getBackupDb();
		if(dbUtils != null){
			try {
				downloadInfo = dbUtils.findFirst(Selector.from(DownloadInfo.class).where("video_id", "=", videoIdStr));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return downloadInfo;
	}
	@Override
	public void onResume() {
		super.onResume();
		Logger.v("OfflineListFragment", "onResume");
		super.onResume();
		// Restores the edit bar when the fragment resumes while still in edit mode.
		if (editMode) {
			editLayout.setVisibility(View.VISIBLE);
			updateSelectAllButton();
		}
		// Setting firstLoad to true here makes the next bind attach the progress callback to the
		// current holder again.
		if (!firstLoad) {
			firstLoad = true;
		}
		listAdapter.notifyDataSetChanged();
		// Page tracking starts here and ends in onPause, so the two calls stay paired.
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
		ApplicationContext.mContext.unregisterReceiver(receiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// onActivityCreated fetches the activity again if this was cleared.
		this.activity = null;
	}

	/**
	 * Both objects are created when the fragment is constructed, so the receiver exists before
	 * onCreate registers it.
	 */
	Handler handler = new FragmentHandler(this);
	private BroadcastReceiver receiver = new RefreshReceiver(this);

	/**
	 * Example: "12," for id 345 becomes "12,345,". The broadcast is sent only the first time an id
	 * is recorded.
	 */
	private void markClicked(int videoId) {
		SharedPreferences sharedPreferences = ApplicationContext.sharepre;
		String clickIds = sharedPreferences.getString("first_click_ids", "");
		if (!("," + clickIds).contains("," + videoId + ",")) {
			clickIds += "" + videoId + ","; 
			sendDeleteBroadcast();
			sharedPreferences.edit().putString("first_click_ids", clickIds).apply();
		}
	}

	/**
	 * Notifying the adapter makes getView show or hide the checkbox of every cell.
	 */
	private void setEditMode(boolean editMode) {
		this.editMode = editMode;
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts checked flags for keys 0 to size-1. With none checked, delete is grey and not
	 * clickable and select-all is highlighted; otherwise delete is highlighted. The label reads
	 * "取消全选" only when every flag is set, so 3 of 5 checked shows "全选".
	 */
	private void updateSelectAllButton() {
		int count = 0;
		for (int i = 0; i < listAdapter.checkStates.size(); i++) {
			if (listAdapter.checkStates.get(i)) {
				count++;
			}
		}
		if (count == 0) {
			selectAllButton.setTextColor(0xFFFA616C);
			deleteButton.setTextColor(0xFF8D8C8C);	

			selectAllButton.setText("全选");	
			deleteButton.setClickable(false);
		} else {
			deleteButton.setClickable(true);
			selectAllButton.setTextColor(0xFF8D8C8C);
			deleteButton.setTextColor(0xFFFA616C);

			if (count == listAdapter.checkStates.size()) {
				selectAllButton.setText("取消全选");	
			} else {
				selectAllButton.setText("全选");	
			}
		}
	}

	/**
	 * Forwards every download event to the holder it was created with, which rebinds that row's
	 * unfinished cells.
	 */
	private class DownloadCallback extends RequestCallBack<File> {

		ItemViewHolder viewHolder;

		public DownloadCallback(ItemViewHolder holder) {
			viewHolder = holder;
		}

		private void refreshHolder() {
			if (viewHolder != null) {
				viewHolder.refresh();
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
	 * Each list row is an ArrayList of up to four group ids, with null padding; check flags are
	 * keyed by flat index row*LINE_GRID_SIZE+cell.
	 */
	class DownloadListAdapter extends BaseAdapter  {

		List<Integer> serieIds ;

		HashMap<Integer, List<DownloadInfo>> serieMap;
		Map<Integer, Boolean> checkStates = new HashMap<Integer, Boolean> ();

		/**
		 * Images are cached on disk only, in RGB_565. The downloading cell passes a null uri, so
		 * it shows the empty-uri drawable.
		 */
		private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).showImageForEmptyUri(R.drawable.offline_bulking).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0)).build();

		private ArrayList<ArrayList<Integer>> rows;
		private final LayoutInflater inflater;
		private final Context context;

		private DownloadListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			serieIds = new ArrayList<Integer>();
			rows = new ArrayList<ArrayList<Integer>>();
			serieMap = new HashMap<Integer, List<DownloadInfo>>();
		}

		/**
		 * Sets the flag for indices 0 to keyCount-1, which match the contiguous keys written by
		 * setData and getView, and updates the label without recounting.
		 */
		public void configCheckMap(boolean value) {
			for (int i = 0; i < checkStates.keySet().size(); i++) {
				checkStates.put(i, value);
			}
			notifyDataSetChanged();
			if (value) {
				selectAllButton.setText("取消全选");
			} else {
				selectAllButton.setText("全选");
			}
		}

		/**
		 * For a finished download: if it was never opened, the delete broadcast is sent, and then
		 * its id is removed from both preference lists. Every state is then removed through the
		 * manager, and a DbException is only logged.
		 */
		void removeDownloadInfo(DownloadInfo downloadInfo) {
			try {
				if (downloadInfo.getState().value() == HttpHandler.State.SUCCESS
						.value()) {
					if (!isFirstClicked(downloadInfo.getVideo_id())) {
						sendDeleteBroadcast();
					}
					//筛选已完成的视频，判断是否打过点
					removeCompletedId(downloadInfo.getVideo_id());
					removeClickedId(downloadInfo.getVideo_id());
				}
				downloadManager.removeDownload(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * Replaces the ids and map, rebuilds the rows, and resets the flag for each index to
		 * unchecked.
		 */
		public void setData(List<Integer> serieIds, HashMap<Integer, List<DownloadInfo>> serieMap) {
			this.serieIds = serieIds;
			rows = buildRows(this.serieIds);
			this.serieMap = serieMap;
			for(int i=0;i<this.serieIds.size();i++ ){
				checkStates.put(i, false);
			}
			selectAllButton.setText("全选");	
			notifyDataSetChanged();
		}

		/**
		 * Example: six ids [a,b,c,d,e,f] give left 2 and the rows [[a,b,c,d],[e,f,null,null]];
		 * eight ids get no padding, and null or empty input gives no rows.
		 */
		private ArrayList<ArrayList<Integer>> buildRows(List<Integer> serieIds) {
			ArrayList<ArrayList<Integer>> rows = new ArrayList<ArrayList<Integer>>();
			if(serieIds!=null){
				int count = serieIds.size();
				int left = count%LINE_GRID_SIZE;
				ArrayList<Integer> ids = null;
				for (int i = 0; i < count; i++) {
					if (i%LINE_GRID_SIZE==0) {
						ids = new ArrayList<Integer>(LINE_GRID_SIZE);
						rows.add(ids);
					}
					ids.add(serieIds.get(i));
					if (i==count-1&&left!=0) {
						for (int j = 0; j < LINE_GRID_SIZE-left; j++) {
							ids.add(null);
						}
					}
				}
			}
			return rows;
		}

		@Override
		public int getCount() {
			// Before onCreateView assigns the manager, the list reports no rows.
			return downloadManager==null? 0: rows.size();
		}

		/**
		 * Rebuilds the rows from the current ids but keeps the check flags and does not notify the
		 * list.
		 */
		public void updateData() {
			rows = buildRows(serieIds);
		}

		/**
		 * Here position indexes groups in serieIds, not list rows.
		 */
		public List<DownloadInfo> getItemDownloadInfo(int position) {
			return serieMap.get(serieIds.get(position));
		}

		@Override
		public ArrayList<Integer> getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// For each cell this picks: null for padding; for group -1, the first started, loading
			// or cancelled download if one exists; otherwise the first download of the group.
			ArrayList<DownloadInfo> infos = new ArrayList<DownloadInfo>();
			for (int j = 0; j < rows.get(position).size(); j++) {
				infos.add((rows.get(position).get(j)==null||serieIds.size()==0) ? null : (serieIds.get(position*LINE_GRID_SIZE+j)==-1&&findDownloadingInfo()!=null) ? findDownloadingInfo() : serieMap.get(serieIds.get(position*LINE_GRID_SIZE+j)).get(0));
			}
			ItemViewHolder holder;
			// A new holder binds immediately, while a recycled one is given this row's downloads
			// and rebinds them.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_offline_serie_list_loading, null);
				holder = new ItemViewHolder(infos, convertView);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
				holder.refresh();
			} else {
				holder = (ItemViewHolder) convertView.getTag();
				holder.update(infos);
			}
			// Four cells share the screen width minus 50dp, with a 16:9 thumbnail. Example: width
			// 1280 and dip2px(50)=100 give 295 by 165.
			int gridWidth = (ApplicationContext.dWidth-AppUtils.dip2px(12+38))/4;
			int gridHeight = gridWidth*9/16;
			LayoutParams imgLp = new LayoutParams(LayoutParams.MATCH_PARENT, gridHeight);

			for (int i = 0; i < infos.size(); i++) {

				View itemView = holder.getItemView(i);
				TextView titleName = (TextView) itemView.findViewById(R.id.title);
				TextView redPoint = (TextView) itemView.findViewById(R.id.red_point);//小红点
				TextView bulkingTitle = (TextView) itemView.findViewById(R.id.bulking_title);//播单第一个视频标题

				ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.offline_bar);//缓存进度条
				RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
				ImageView imageView = (ImageView) itemView.findViewById(R.id.video_img);//缩略图
				ImageView newVideo = (ImageView) itemView.findViewById(R.id.video_img_new);//缓存过标记
				CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.offline_delete_btn);//删除多选框
				TextView countText = (TextView) itemView.findViewById(R.id.percent);//视频个数及总的大小
				DownloadInfo info = infos.get(i);
				if (info != null) {
					itemView.setVisibility(View.VISIBLE);
					layout.setVisibility(View.VISIBLE);

					// The listener captures the flat group index, from which it reads the serie
					// id.
					layout.setOnClickListener(new ItemClickListener(position*LINE_GRID_SIZE+i));

					if(serieIds.get(position*LINE_GRID_SIZE+i) == -1){//正在下载
						imageView.setLayoutParams(imgLp);
						ImageLoader.getInstance().displayImage(null, imageView, displayOptions);
						titleName.setText("正在缓存");
						progressBar.setVisibility(View.VISIBLE);
						redPoint.setVisibility(View.VISIBLE);

						// The badge counts every download in group -1, capped as "99+" in smaller
						// text.
						if (serieMap.get(-1).size()>99) {
							redPoint.setTextSize(8);
							redPoint.setText("99+");
						}else {
							redPoint.setTextSize(12);
							redPoint.setText(""+serieMap.get(-1).size());
						}
						bulkingTitle.setVisibility(View.VISIBLE);
						bulkingTitle.setText(info.getVideo_title());
						imageView.setBackgroundColor(Color.TRANSPARENT);
						// The fragment's callback is attached only when the handler's callback is
						// a DownloadManager.DownloadCallBack. The first bind after a load or
						// resume always replaces it; later binds set it only when none is set.
						HttpHandler<File> handler = info.getHandler();
						if (handler != null) {
							RequestCallBack<File> callBack = handler.getRequestCallBack();
							if (callBack instanceof DownloadManager.DownloadCallBack) {
								DownloadManager.DownloadCallBack downloadCallBack = (DownloadManager.DownloadCallBack) callBack;
								if (firstLoad) {
									downloadCallBack.setBaseCallBack(new DownloadCallback(holder));
									firstLoad = false;
								} else if (downloadCallBack.getBaseCallBack() == null) {
									downloadCallBack.setBaseCallBack(new DownloadCallback(holder));
								}
							}
						}
						newVideo.setVisibility(View.GONE);
					}else{//已下载部分
						imageView.setLayoutParams(imgLp);
						ImageLoader.getInstance().displayImage(info.getVideo_img_url(), imageView, displayOptions);
						imageView.setBackgroundColor(Color.WHITE);

						titleName.setText(info.getSerie_title());

						int serieId = serieIds.get(position*LINE_GRID_SIZE+i);
						// A group with one video also shows that video's title under the serie
						// title.
						if(serieMap.get(serieId).size() == 1){
							bulkingTitle.setVisibility(View.VISIBLE);
							bulkingTitle.setText(info.getVideo_title());
						}else{
							bulkingTitle.setVisibility(View.INVISIBLE);
						}

						progressBar.setVisibility(View.GONE);
						redPoint.setVisibility(View.GONE);

						setCountText(countText, serieMap.get(serieIds.get(position*LINE_GRID_SIZE+i)));
						if(serieMap.get(serieIds.get(position*LINE_GRID_SIZE+i)).size() == 1){
						}

						// The new-cache mark shows when any video in the group still has its
						// preference key.
						newVideo.setVisibility(hasCachedVideo(serieMap.get(serieIds.get(position*LINE_GRID_SIZE+i)))?(View.VISIBLE):(View.GONE));

					}
					checkBox.setVisibility(editMode?View.VISIBLE:View.GONE);//显示编辑状态下的视图
					// The listener for this index is attached before setChecked, so a reused
					// checkbox that changes state writes to this cell's flag, not its previous
					// one.
					checkBox.setOnCheckedChangeListener(new CheckedChangeListener(position*LINE_GRID_SIZE+i));
					// Indices that setData did not cover default to unchecked, so later unboxing
					// in the click listener finds a value.
					if (checkStates.get(position*LINE_GRID_SIZE+i)==null) {
						checkStates.put(position*LINE_GRID_SIZE+i, false);
					}
					checkBox.setChecked(checkStates.get(position*LINE_GRID_SIZE+i));
				} else {
					// INVISIBLE keeps the padded grid cell's space, so the real cells keep their
					// width.
					itemView.setVisibility(View.INVISIBLE);
					layout.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		/**
		 * Returns the first download in group -1 that is started, loading or cancelled, or null;
		 * it needs the -1 key, which exists whenever -1 is in serieIds.
		 */
		private DownloadInfo findDownloadingInfo() {
			for (int i = 0; i < serieMap.get(-1).size(); i++) {
				if (serieMap.get(-1).get(i).getState().equals(HttpHandler.State.STARTED)||
						serieMap.get(-1).get(i).getState().equals(HttpHandler.State.LOADING)||
						serieMap.get(-1).get(i).getState().equals(HttpHandler.State.CANCELLED)) {
					return serieMap.get(-1).get(i);
				}
			}
			return null;
		}
		/**
		 * Each file's size is cut to whole megabytes before summing, and non-positive lengths are
		 * skipped. Example: two files of 1.5 MB show "2个视频，共2M".
		 */
		private void setCountText(TextView tv,List<DownloadInfo> downloadInfos) {
			int fileLength = 0;
			int count = downloadInfos.size();
			for(int i=0;i<downloadInfos.size();i++){
				if(downloadInfos.get(i).getFileLength()>0)
					fileLength += (int) (downloadInfos.get(i).getFileLength()/1024f/1024f);			
			}
			tv.setText(count + "个视频，"+"共"+fileLength+"M" );
		}

	}
	/**
	 * Holds the four grid views of one row and the downloads currently shown in them.
	 */
	public class ItemViewHolder {
		private int[] resIds = {R.id.grid1,R.id.grid2,R.id.grid3,R.id.grid4};

		private ArrayList<DownloadInfo> infos;
		private List<View> itemViews;

		public ItemViewHolder(ArrayList<DownloadInfo> infos, View convertView) {
			this.infos = infos;
			itemViews = new ArrayList<View>();
			for (int id : resIds) {
				itemViews.add(convertView.findViewById(id));
			}
		}
		View getItemView(int i) {
			return itemViews.get(i);
		}
		/**
		 * Takes the row's new downloads and rebinds only unfinished cells. Off WiFi, without the
		 * non-WiFi preference, each such download is stopped first; finished and padding cells
		 * keep what getView set.
		 */
		public void update(ArrayList<DownloadInfo> infos) {
			this.infos = infos;
			for (int i = 0; i < infos.size(); i++) {
				View itemView = itemViews.get(i);
				DownloadInfo downloadInfo = infos.get(i);
				if (downloadInfo != null && downloadInfo.getState().value() != HttpHandler.State.SUCCESS.value()) {
					if (!AppUtils.isWiFi() && !ApplicationContext.sharepre.getBoolean("allow_non_wifi_download", false)) {
						try {
							downloadManager.stopDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					bindItem(itemView, downloadInfo);
				}
			}
		}
		/**
		 * Does the same as update, but for the downloads already held, which is what
		 * DownloadCallback calls on every event.
		 */
		public void refresh() {
			for (int i = 0; i < this.infos.size(); i++) {
				View itemView = itemViews.get(i);
				DownloadInfo downloadInfo = this.infos.get(i);
				if (downloadInfo != null && downloadInfo.getState().value() != HttpHandler.State.SUCCESS.value()) {
					if (!AppUtils.isWiFi() && !ApplicationContext.sharepre.getBoolean("allow_non_wifi_download", false)) {
						try {
							downloadManager.stopDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					bindItem(itemView, downloadInfo);
				}
			}
		}
		private void bindItem(View convertView, DownloadInfo downloadInfo) {
			TextView statusTextView = (TextView) convertView.findViewById(R.id.status);
			ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.offline_bar);
			ImageView controlImg = (ImageView) convertView.findViewById(R.id.control_img);
			TextView countText = (TextView) convertView.findViewById(R.id.percent);
			int fileLength = 0;
			if(downloadInfo.getFileLength() > 0){
				// Percent is progress*100/length. Example: 30 MB of 120 MB gives 25, and the text
				// reads "30M/120M".
				progressBar.setProgress((int) (downloadInfo.getProgress()*100/downloadInfo.getFileLength()));
				int percent = (int) (downloadInfo.getProgress()*100/downloadInfo.getFileLength());
				
				fileLength = (int) (downloadInfo.getFileLength()/1024f/1024f);
				int progress = (int) (downloadInfo.getProgress()/1024f/1024f);
				
				// Files under one whole megabyte are shown against "1M" instead of "0M".
				if(fileLength >= 1){
					countText.setText(progress + "M/"+fileLength+"M");
				}else{
					countText.setText(progress + "M/1M");
				}
				Logger.d("OfflineListFragment", percent+"%下载进度"+downloadInfo.getProgress()/1024/1024+"M/"+downloadInfo.getFileLength()/1024/1024+"M");
			}else{
				progressBar.setProgress(0);
				countText.setText("0M");
			}
			HttpHandler.State state = downloadInfo.getState();
			// FAILURE shows the same paused icon and text as CANCELLED.
			switch (state) {
			case WAITING:
				statusTextView.setText("排队中");
				controlImg.setImageResource(RES_WAITING);
				Logger.d("OfflineListFragment", "排队中");
				break;
			case STARTED:
				statusTextView.setText("开始");
				controlImg.setImageResource(RES_LOADING);
				Logger.d("OfflineListFragment", "开始下载");
				break;
			case LOADING:
				statusTextView.setText("下载中");
				controlImg.setImageResource(RES_LOADING);
				Logger.d("OfflineListFragment", "下载中progress="+downloadInfo.getProgress()/1024/1024+"M");
				break;
			case CANCELLED:
				statusTextView.setText("暂停");
				controlImg.setImageResource(RES_PAUSED);
				Logger.d("OfflineListFragment", "暂停下载");
				break;
			case SUCCESS:
				statusTextView.setText("下载完成");
				controlImg.setVisibility(View.GONE);
				statusTextView.setVisibility(View.GONE);
				// A finished file shows its whole-megabyte size, or at least "1M".
				if(fileLength >= 1){
					countText.setText(fileLength+"M");	
				}else{
					countText.setText("1M");
				}
				Logger.d("OfflineListFragment", "下载完成");
				break;
			case FAILURE:
				controlImg.setImageResource(RES_PAUSED);
				statusTextView.setText("暂停");
				Logger.d("OfflineListFragment", "下载失败");
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Holds the fragment weakly so that queued messages do not keep it alive; the no-argument
	 * Handler uses the looper of the thread that constructs the fragment.
	 */
	private static class FragmentHandler extends Handler {
		private final WeakReference<OfflineListFragment> fragmentRef;

		public FragmentHandler(OfflineListFragment fragment) {
			fragmentRef = new WeakReference<OfflineListFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			OfflineListFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.handleProgressMessage(msg.what);
			}
			super.handleMessage(msg);
		}
	}
	private class ItemClickListener implements OnClickListener{

		/**
		 * The serie id is read once, when the cell is bound.
		 */
		public ItemClickListener( int position) {
			serieId = listAdapter.serieIds.get(position);
			this.position = position;
		}

		int serieId;
		int position;

		@Override
		public void onClick(View v) {
			// In edit mode a tap flips the cell's check flag; the flag exists because getView
			// writes a default for every real cell.
			if (editMode) {
				if (listAdapter.checkStates.get(position)) {
					listAdapter.checkStates.put(position, false);
				}else {
					listAdapter.checkStates.put(position, true);
				}
				OfflineListFragment.this.updateSelectAllButton();
				listAdapter.notifyDataSetChanged();
				return;
			}else{
				// A single-video finished group opens the player directly. Any other group,
				// including -1, opens OfflineFragment for that serie id.
				if(listAdapter.serieMap.get(serieId).size() == 1&&serieId!=-1){
					DownloadInfo downloadInfo =  listAdapter.serieMap.get(serieId).get(0);
					// A recorded but missing file removes the download and shows a toast instead
					// of playing.
					if(downloadInfo.getFileSavePath() != null && !downloadInfo.getFileSavePath().equals("")
							&& !(new File(downloadInfo.getFileSavePath()).exists())){

						try {
							AppUtils.showToast("视频已被删除，请重新下载");

							downloadManager.removeDownload(downloadInfo);
							listAdapter.notifyDataSetChanged();
						} catch (DbException e) {
							e.printStackTrace();
						}
						return;
					}

					// The video is recorded as clicked before the player starts.
					markClicked(downloadInfo.getVideo_id());

					// Builds the player input from the stored fields: one VideoSource with the
					// direct, provider and source values, plus the id, title and image.
					TomatoVideo current = new TomatoVideo();
					ArrayList<VideoSource> list = new ArrayList<VideoSource>();
					VideoSource item = new VideoSource();
					item.setDirect_url(downloadInfo.getDirect_url());
					item.setProvider(downloadInfo.getProvider());
					item.setSource_url(downloadInfo.getSource_url());
					list.add(item);
					current.setVideoSourceList(list);
					current.setId(downloadInfo.getVideo_id());
					current.setTitle(downloadInfo.getVideo_title());
					ImageUrls imageUrl = new ImageUrls();
					imageUrl.setUrl(downloadInfo.getVideo_img_url());
					current.setImageurls(imageUrl);

					Intent intent = new Intent();
					intent.setClass(activity, VideoActivity.class);
					intent.putExtra("serie_id", downloadInfo.getSerie_id());
					intent.putExtra("online_users", 0);
					intent.putExtra("current_video", current);
					activity.startActivity(intent);

					//清除该视频的新缓存标记
					ApplicationContext.sharepre.edit().remove(""+ downloadInfo.getVideo_id()).commit();
					listAdapter.notifyDataSetChanged();// 更新item

				}else{
					OfflineFragment	layoutFragment = OfflineFragment.newInstance(serieId);
					FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content, layoutFragment);
					ft.addToBackStack(null);
					ft.commit();
				}
			}
		}

	}

	/**
	 * Stores the checkbox state under its flat group index and refreshes the select-all and delete
	 * buttons.
	 */
	private class CheckedChangeListener implements OnCheckedChangeListener{
		int position;

		public CheckedChangeListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			listAdapter.checkStates.put(position, isChecked);

			updateSelectAllButton();

		}
	}
}
