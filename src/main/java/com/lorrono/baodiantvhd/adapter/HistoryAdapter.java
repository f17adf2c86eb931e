/*
 * Backs the watch-history list in a popup: setInfos hands in the rows, and getView draws each one
 * and keeps a position-to-checked map in step with the check boxes. Outside check mode, tapping a
 * row starts VideoActivity and closes the popup, and the more button opens a dialog. In check
 * mode, taps toggle entries, and deleteCheckedItem removes every checked row. Each one is deleted
 * from the local database, or on the server through DeleteHistoryTask when a user is logged in,
 * and then the map is rebuilt for the shorter list.
 */
package com.lorrono.baodiantvhd.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.json.entity.LocalHistoryVideo;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.json.entity.VideoHistory;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.DatabaseHelper;
import com.lorrono.baodiantvhd.util.Logger;
import com.lorrono.baodiantvhd.view.WatchHistoryPopup;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 类说明：  观看历史的adapter
 * */
public class HistoryAdapter extends BaseAdapter{
	/**
	 * List adapter for watch history rows. In check mode (historyPopup.isShowCB()) tapping a row
	 * toggles its check state; otherwise it opens the video and closes the popup.
	 */
	private MainFragmentActivity activity;
	/**
	 * Rows shown by the list; setInfos replaces it with the caller's list, and deleteCheckedItem
	 * removes entries from that same list.
	 */
	private ArrayList<VideoHistory> histories = new ArrayList<VideoHistory>();
	private DisplayImageOptions imageOptions;
	private WatchHistoryPopup historyPopup;
	/**
	 * Popup closed after a row opens a video; it is set to null then, so it is dismissed at most
	 * once.
	 */
	private PopupWindow popup;
	/**
	 * Maps row position to checked state; setInfos and deleteCheckedItem keep its keys as
	 * 0..size-1, which configCheckMap and deleteCheckedItem rely on when they loop by index.
	 */
	public Map<Integer, Boolean> isCheckedMap = new HashMap<Integer, Boolean>();
	/**
	 * Most recent detail dialog, kept so deleteItem can dismiss it.
	 */
	private Dialog detailDialog;
	private ListView listView;
 	public HistoryAdapter(Activity activity, WatchHistoryPopup historyPopup, PopupWindow popupWindow ,ListView listView) {
 		super();
		// Images are cached on disk but not in memory, are decoded as RGB_565 with in-sample
		// scaling, and get corners rounded by the video_small_image_corner dimension.
		imageOptions=new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
		    	.bitmapConfig(Bitmap.Config.RGB_565)
		    	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		    	.displayer(new RoundedBitmapDisplayer(ApplicationContext.mContext.getResources().getDimensionPixelSize(R.dimen.video_small_image_corner)))
		    	.build();
		// The activity passed in must be a MainFragmentActivity, or this cast throws
		// ClassCastException.
		this.activity=(MainFragmentActivity) activity;
		this.historyPopup = historyPopup;
		this.popup = popupWindow;
		this.listView = listView;
		AppUtils.addListviewFooter(this.activity,listView,null);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		return histories==null||histories.size()==0?0:histories.size();
	}

	@Override
	public VideoHistory getItem(int position) {
		return histories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are told apart by position only.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder = null;
		// Child views are inflated and cached only for a new row; a recycled view brings its
		// holder in its tag.
		if(convertView==null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_history,parent,false);
			holder = new HistoryViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (HistoryViewHolder) convertView.getTag();
		}
		VideoHistory history = histories.get(position);
		//剧集图片
		if(history.getVideo()!=null){
			// A recycled row still showing another video's image is reset to the placeholder
			// first, so the old picture does not show while the new one loads.
			if (holder.videoImage.getTag()!=null&&!holder.videoImage.getTag().equals(history.getImageUrl())) {
				holder.videoImage.setImageResource(R.drawable.loading_default);
			}
			holder.videoImage.setTag(history.getImageUrl());
			// The URL was stored as the tag just above, so this check passes whenever the URL is
			// not null; a null URL skips loading.
			if(holder.videoImage.getTag()!=null&&holder.videoImage.getTag().equals(history.getImageUrl())){
				ImageLoader.getInstance().displayImage(history.getImageUrl(),holder.videoImage,imageOptions);
			}
			holder.titleText.setText(""+history.getVideo().getTitle());
			holder.percentText.setText(""+history.getPercent());
			holder.updateCountText.setText(""+history.getUpdateNumber());
			// The update badge is hidden when the update count is zero or less.
			if(history.getUpdateNumber()<=0){
				holder.updateLayout.setVisibility(View.GONE);
			}else{
				holder.updateLayout.setVisibility(View.VISIBLE);
			}
			
			//单个视频的点击事件的处理
			holder.itemLayout.setOnClickListener(new ItemClickListener(history.getSerie().getId(),position,history.getVideo()));
			holder.moreButton.setOnClickListener(new MoreClickListener(history));
			
			//如果只有一条数据的处理
			if (histories.size() == 1) {
				// Background shape follows the row's place in the list: a lone row gets the full
				// border, position 0 gets top, the last position gets bottom and the rest get mid,
				// so three rows give top, mid, bottom. In check mode the plain drawables are used,
				// otherwise the _selector ones, and the divider is hidden under the lone row and
				// the last row.
				if (historyPopup.isShowCB()) {
					holder.itemLayout.setBackgroundResource(R.drawable.shadow_border);
				} else {
					holder.itemLayout.setBackgroundResource(R.drawable.shadow_border_selector);
				}
				holder.divider.setVisibility(View.INVISIBLE);
				
			//如果是第一条数据的处理
			} else if (position == 0) {
				if (historyPopup.isShowCB()) {
					holder.itemLayout.setBackgroundResource(R.drawable.shadow_border_top); //设置背景
				} else {
					holder.itemLayout.setBackgroundResource(R.drawable.shadow_border_top_selector);
				}
				holder.divider.setVisibility(View.VISIBLE);
				
			//如果是最后一条数据的处理
			} else if (position == histories.size()-1) {
				if (historyPopup.isShowCB()) {
					holder.itemLayout.setBackgroundResource(R.drawable.shadow_border_bottom);
				} else {
					holder.itemLayout.setBackgroundResource(R.drawable.shadow_border_bottom_selector);
				}
				holder.divider.setVisibility(View.INVISIBLE);
			}else{
				if (historyPopup.isShowCB()) {
					holder.itemLayout.setBackgroundResource(R.drawable.shadow_border_mid);
				} else {
					holder.itemLayout.setBackgroundResource(R.drawable.shadow_border_mid_selector);
				}
				holder.divider.setVisibility(View.VISIBLE);
			}
		}
		// Check boxes show only in check mode, but their state is bound on every row.
		holder.offlineCheckBox.setVisibility(historyPopup.isShowCB()?View.VISIBLE:View.GONE);
		// The new listener is attached before setChecked below, so the change it fires writes to
		// this row's position rather than to the position the recycled view last held.
		holder.offlineCheckBox.setOnCheckedChangeListener(new ItemCheckListener(position));
		// 处理  checkbox 数据变化
		if (isCheckedMap.get(position) == null) {
			// A position not yet in the map defaults to unchecked, which also keeps the unboxing
			// in setChecked from meeting null.
			isCheckedMap.put(position, false);
		}
		// If this changes the box, ItemCheckListener stores the same value back and calls
		// highLightTv.
		holder.offlineCheckBox.setChecked(isCheckedMap.get(position));
		
		return convertView;
	}
	
	/**
	 * Holds the child views of one item_history row so rebinding skips findViewById.
	 */
	class HistoryViewHolder{
		LinearLayout updateLayout;
		RelativeLayout itemLayout;
		RelativeLayout goldFrame;
		ImageView videoImage;
		TextView titleText;
		TextView percentText;
		TextView updateCountText;
		View divider;
		CheckBox offlineCheckBox;
		ImageView moreButton;
		
		public HistoryViewHolder(View convertView){
			updateLayout = (LinearLayout) convertView.findViewById(R.id.update_layout);
			itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			goldFrame = (RelativeLayout) convertView.findViewById(R.id.gold_frame);
			videoImage = (ImageView) convertView.findViewById(R.id.video_img);
			titleText = (TextView) convertView.findViewById(R.id.history_title);
			percentText = (TextView) convertView.findViewById(R.id.percent_tv);
			updateCountText = (TextView) convertView.findViewById(R.id.update_tv);
			divider = convertView.findViewById(R.id.line);
			offlineCheckBox = (CheckBox) convertView.findViewById(R.id.offline_delete_btn);
			moreButton = (ImageView) convertView.findViewById(R.id.more_btn);
		}
	}
	
	//select all点击事件的处理
	public void configCheckMap(boolean isSelectAll) {
		// Sets positions 0..n-1, where n is the map's key count; with keys built by setInfos that
		// covers every row, so 4 keys set positions 0 to 3.
		for (int i = 0; i < isCheckedMap.keySet().size(); i++) {
			isCheckedMap.put(i, isSelectAll);
		}
		this.notifyDataSetChanged();
		historyPopup.setBtSelectAllText(isSelectAll);
	}

	/**
	 * Returns the live map, so changes made by the caller show in the next getView.
	 */
	public Map<Integer, Boolean> getIsCheckedMap() {
		return isCheckedMap;
	}

	/**
	 * Takes the list by reference, which must not be null. The checks are rebuilt as positions
	 * 0..size-1, all unchecked, and the select-all text is reset.
	 */
	public void setInfos(ArrayList<VideoHistory> histories) {
		this.histories = histories;
		isCheckedMap.clear();
		for (int i = 0; i < this.histories.size(); i++) {
			isCheckedMap.put(i, false);
		}
		this.notifyDataSetChanged();
		historyPopup.setBtSelectAllText(false);
	}
	//点击每条历史记录的 单个视频的点击事件监听器
	private class ItemClickListener implements View.OnClickListener {
		TomatoVideo video;
		int position;
		int serieId;
		
		public ItemClickListener(int serieId, int position, TomatoVideo video) {
			this.serieId = serieId;
			this.position = position;
			this.video = video;
		}

		@Override
		public void onClick(View v) {
			// In check mode a tap flips this row's entry and redraws the list instead of opening
			// the video.
			if (historyPopup.isShowCB()) {
				// Unboxing needs an entry for this position, which getView puts in before this
				// listener is attached.
				if (isCheckedMap.get(position)) {
					isCheckedMap.put(position, false);
				} else {
					isCheckedMap.put(position, true);
				}
				HistoryAdapter.this.notifyDataSetChanged();
				historyPopup.highLightTv();
			} else {
				// The video opens with its series id, an online-user count of 0 and the video
				// object as extras.
				Intent intent = new Intent();
				intent.setClass(activity, VideoActivity.class);
				intent.putExtra("serie_id", serieId);
				intent.putExtra("online_users", 0);
				intent.putExtra("current_video", video);
				activity.startActivity(intent);
				// The popup is closed once; with the field null, later taps open videos without
				// dismissing anything.
				if (popup != null) {
					popup.dismiss();
					popup = null;
				}
			}
		}
	}
	
	/**
	 * Keeps isCheckedMap in step with direct taps on a row's check box and refreshes the popup's
	 * highlight.
	 */
	private class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
		
		int position = 0;
		public ItemCheckListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			isCheckedMap.put(position, isChecked);
			historyPopup.highLightTv();
		}
	}

    /**
     * Opens the detail dialog for its history entry, responding only when the clicked view has the
     * more_btn id.
     */
    private class MoreClickListener implements android.view.View.OnClickListener {  // 点击更多后显示的弹出框

    	Serie serie;
    	VideoHistory history;
    	public MoreClickListener(VideoHistory history){
    		this.history=history;
    		serie=history.getSerie();
    	}
    	
    	@Override
    	public void onClick(View v) {
    		switch (v.getId()) {
    		case R.id.more_btn:
    			showDetailDialog(history);
    			break;
    		default:
    			break;
    		}
    	}
    }
    
    
    private void showDetailDialog(VideoHistory history) {
			// Each call builds a new dialog and keeps only the latest in detailDialog.
			detailDialog = new HistoryDialog(activity,R.style.dialog,history);
			detailDialog.show();
	}
    
    private void dismissDetailDialog(){
    	// Does nothing if no dialog was made yet or it is already closed.
    	if(detailDialog!=null&&detailDialog.isShowing()){
    		detailDialog.dismiss();
    	}
    }
    
    /**
     * Themed AlertDialog carrying the history entry it was opened for; onCreate adds nothing to
     * the base setup.
     */
    private class HistoryDialog extends AlertDialog {
    	public HistoryDialog(Context context) {
			super(context);
		}
    	
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    	}

    	public HistoryDialog(Context context,int themeResId,VideoHistory history) {
    		super(context, themeResId);
    		this.history = history;
    	}

    	VideoHistory history;
    }
    
    /**
     * Deletes one entry's stored record but leaves histories and isCheckedMap unchanged, since
     * deleteCheckedItem updates those; both branches close the detail dialog first.
     */
    public void deleteItem(VideoHistory history){
    	if (ApplicationContext.user == null) {
    		//未登录
    		dismissDetailDialog();
    		// Logged out: the first local row whose vid equals the video's id is deleted; if none
    		// matches nothing happens, and database errors are only printed.
    		DbUtils db = new DatabaseHelper().getDb();
    		LocalHistoryVideo local;
    		try {
    			local = db.findFirst(Selector.from(LocalHistoryVideo.class).where("vid","=",history.getVideo().getId()));
    			if(local!=null){
    				db.delete(local);
    			}
    		} catch (DbException e) {
    			e.printStackTrace();
    		}
    	} else {
    		//已登陆
    		dismissDetailDialog();
    		// Logged in: the server delete runs in the background and this method returns at once.
    		new DeleteHistoryTask(this, history).execute();
    	}
    }
    /**
     * Removes every checked row from the list along with its stored record, then resets all
     * checks.
     */
    public void deleteCheckedItem() {
    	// The key count is read once, before entries are removed, so the loop still visits every
    	// original position.
    	int count   = isCheckedMap.keySet().size();
    	int deleted = 0;
    	for (int i = 0; i < count; i++) {
    		if (isCheckedMap.get(i) != null && isCheckedMap.get(i) == true && histories.size() > 0) {
    			// Each earlier removal shifts later rows left, so i-deleted is the row's current
    			// index: with positions 0 and 2 checked in three rows, i=0 removes index 0, then
    			// i=2 removes index 1, which holds the original third row.
    			deleteItem(getItem(i-deleted));
    			Logger.v("test", "delete--position--"+(i-deleted));
    			histories.remove(i-deleted);
    			isCheckedMap.remove(i);
    			deleted++;
    		}
    	}
    	// Rebuilt as 0..size-1, all unchecked, so the keys match the shortened list.
    	isCheckedMap.clear();
    	for (int j = 0; j < histories.size(); j++) {
    		isCheckedMap.put(j, false);
    	}
    	this.notifyDataSetChanged();
    	// An emptied list switches the popup to its no-data state.
    	if (histories.size() == 0) {
    		historyPopup.setNoData();
    	}
    	
    }
}
