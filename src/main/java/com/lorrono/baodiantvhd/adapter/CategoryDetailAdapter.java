/*
 * Fills a ListView whose rows each show up to four series as image tiles, so list position p
 * covers entries 4p to 4p+3. The owner hands over a list through setCategoryDetailInfo, which
 * replaces the data and redraws. getCount turns the list's size into a row count, and getView
 * binds the four cells of each row from that shared list. Images load through the universal image
 * loader singleton, and each image view's tag holds the URL it was last bound to so that recycled
 * rows can reset to a placeholder. Tapping a tile starts VideoActivity for that series.
 */
package com.lorrono.baodiantvhd.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.util.AppUtils;

import java.util.ArrayList;

public class CategoryDetailAdapter extends BaseAdapter {

	private MainFragmentActivity activity;
	private LayoutInflater inflater;
	private ArrayList<Serie> series = new ArrayList<Serie>();

	/**
	 * Built once in the constructor and reused for every tile: disk cache only, RGB_565 bitmaps at
	 * two bytes a pixel, in-sample scaling, and corners rounded by the home_item_corner dimension.
	 */
	private DisplayImageOptions displayOptions;

	private String searchKeyword;

	/**
	 * The context must be a MainFragmentActivity, or the cast below throws ClassCastException; the
	 * list view gets its footer here, before any row is bound.
	 */
	public CategoryDetailAdapter(Activity context, ListView listview) {
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).
				displayer(new RoundedBitmapDisplayer(ApplicationContext.mContext.getResources().getDimensionPixelSize(R.dimen.home_item_corner))).
				imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		
		activity = (MainFragmentActivity) context;
		AppUtils.addListviewFooter(activity, listview, null);
		inflater = LayoutInflater.from(activity);
	}

	public void setSearchKeyword(String keyword) {
		searchKeyword = keyword;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes by the caller show on the
	 * next redraw; a null list would make getCount throw.
	 */
	public void setCategoryDetailInfo(ArrayList<Serie> series) {
		this.series = series;
		notifyDataSetChanged();
	}

	public ArrayList<Serie> getCategoryDetailInfo() {
		return series;
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows of four: 10 series give 10/4+1 = 3 rows, 8 give exactly 2, and
		// an empty list gives 0.
		return series.size()%4==0? series.size()/4: series.size()/4+1;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ItemViewHolder holder = null;
		// A row view is inflated only once and its holder is stored as the tag, so recycled rows
		// skip the findViewById lookups.
		if (contentView == null) {
			contentView = View.inflate(activity, R.layout.item_home_item, null);
			holder = new ItemViewHolder(contentView);
			contentView.setTag(holder);
		} else {
			holder = (ItemViewHolder) contentView.getTag();
		}


		// Height for a 16:9 image a quarter as wide as the screen less 50dp, in integer steps: if
		// dWidth is 1920 and dip2px(50) is 100, then 1820/4 = 455, 455*9 = 4095 and 4095/16 = 255.
		// One params object is shared by all four images of the row.
		int height = (ApplicationContext.dWidth - AppUtils.dip2px(50))/4*9/16;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);

		// This index is always in range because getCount only yields rows whose first index is
		// below series.size(). Like the others, a cell whose entry has no video is hidden, so a
		// recycled row shows nothing of the entry it held before.
		Serie serie =  series.get(position*4);
		if (serie != null && serie.getVideo()!=null) {
			holder.layoutOne.setVisibility(View.VISIBLE);
			holder.playCountOne.setText(AppUtils.formatInt(serie.getVideo().getPlaysCount())+"");
			holder.imageOne.setLayoutParams(params);
			// When a recycled view was showing another URL, the placeholder goes in first so the
			// old tile image does not linger while the new one loads; a view with no tag yet keeps
			// what it has. getIcon() must not return null here, or this line throws.
			if (holder.imageOne.getTag() != null && !holder.imageOne.getTag().equals(serie.getIcon().getUrl())) {
				holder.imageOne.setImageResource(R.drawable.loading_default);
			}
			// The tag records the URL this view now belongs to, and the check above compares
			// against it on the next bind.
			holder.imageOne.setTag(serie.getIcon().getUrl());
			if (holder.imageOne.getTag() != null && holder.imageOne.getTag().equals(serie.getIcon().getUrl()))
				ImageLoader.getInstance().displayImage(serie.getIcon().getUrl(), holder.imageOne, displayOptions);

			if (serie.getVideo() != null) {
				holder.titleOne.setText(serie.getVideo().getTitle());
				// The online count is shown in its plain decimal form, unlike the play count,
				// which goes through AppUtils.formatInt.
				holder.onlineCountOne.setText(serie.getOnlineCount() + "");
			}else{
				holder.titleOne.setText(serie.getVideo().getTitle());
				holder.onlineCountOne.setText("");
			}
			// A new listener is made on each bind so the tile always opens the entry it now shows;
			// the online count is captured as it stands at bind time.
			holder.layoutOne.setOnClickListener(new SerieClickListener( serie,serie.getOnlineCount()));
		} else {
			holder.layoutOne.setVisibility(View.INVISIBLE);
		}

		// Cells two to four exist only when the list reaches their index. Otherwise, or when the
		// entry has no video, they are made INVISIBLE, which keeps their space in the row.
		if (series.size() > position*4+1) {
			// Same binding as cell one, for index 4p+1; for example, row 2 uses index 9.
			Serie serieTwo =  series.get(position*4+1);
			if (serieTwo != null && serieTwo.getVideo()!=null) {
				holder.layoutTwo.setVisibility(View.VISIBLE);
				holder.playCountTwo.setText(AppUtils.formatInt(serieTwo.getVideo().getPlaysCount())+"");
				holder.imageTwo.setLayoutParams(params);
				if (holder.imageTwo.getTag() != null && !holder.imageTwo.getTag().equals(serieTwo.getIcon().getUrl())) {
					holder.imageTwo.setImageResource(R.drawable.loading_default);
				}
				holder.imageTwo.setTag(serieTwo.getIcon().getUrl());
				if (holder.imageTwo.getTag() != null && holder.imageTwo.getTag().equals(serieTwo.getIcon().getUrl()))
					ImageLoader.getInstance().displayImage(serieTwo.getIcon().getUrl(), holder.imageTwo, displayOptions);

				if (serieTwo.getVideo() != null) {
					holder.titleTwo.setText(serieTwo.getVideo().getTitle());
					holder.onlineCountTwo.setText(serieTwo.getOnlineCount() + "");
				}else{
					holder.titleTwo.setText(serieTwo.getVideo().getTitle());
					holder.onlineCountTwo.setText("");
				}
				holder.layoutTwo.setOnClickListener(new SerieClickListener( serieTwo,serieTwo.getOnlineCount()));
			} else {
				holder.layoutTwo.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.layoutTwo.setVisibility(View.INVISIBLE);
		}

		// Index 4p+2: with 10 entries, row 2 would need index 10, which fails this check, so cell
		// three of that last row is hidden.
		if (series.size() > position*4+2) {
			Serie serieThree =  series.get(position*4+2);
			if (serieThree != null && serieThree.getVideo()!=null) {
				holder.layoutThree.setVisibility(View.VISIBLE);
				holder.playCountThree.setText(AppUtils.formatInt(serieThree.getVideo().getPlaysCount())+"");
				holder.imageThree.setLayoutParams(params);
				if (holder.imageThree.getTag() != null && !holder.imageThree.getTag().equals(serieThree.getIcon().getUrl())) {
					holder.imageThree.setImageResource(R.drawable.loading_default);
				}
				holder.imageThree.setTag(serieThree.getIcon().getUrl());
				if (holder.imageThree.getTag() != null && holder.imageThree.getTag().equals(serieThree.getIcon().getUrl()))
					ImageLoader.getInstance().displayImage(serieThree.getIcon().getUrl(), holder.imageThree, displayOptions);

				if (serieThree.getVideo() != null) {
					holder.titleThree.setText(serieThree.getVideo().getTitle());
					holder.onlineCountThree.setText(serieThree.getOnlineCount() + "");
				}else{
					holder.titleThree.setText(serieThree.getVideo().getTitle());
					holder.onlineCountThree.setText("");
				}
				holder.layoutThree.setOnClickListener(new SerieClickListener( serieThree,serieThree.getOnlineCount()));
			} else {
				holder.layoutThree.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.layoutThree.setVisibility(View.INVISIBLE);
		}

		// Index 4p+3 is the last cell of a row; only earlier rows, or a last row when the list
		// length is a multiple of four, fill it.
		if (series.size() > position*4+3) {
			Serie serieFour =  series.get(position*4+3);
			if (serieFour != null && serieFour.getVideo()!=null) {
				holder.layoutFour.setVisibility(View.VISIBLE);
				holder.playCountFour.setText(AppUtils.formatInt(serieFour.getVideo().getPlaysCount())+"");
				holder.imageFour.setLayoutParams(params);
				if (holder.imageFour.getTag() != null && !holder.imageFour.getTag().equals(serieFour.getIcon().getUrl())) {
					holder.imageFour.setImageResource(R.drawable.loading_default);
				}
				holder.imageFour.setTag(serieFour.getIcon().getUrl());
				if (holder.imageFour.getTag() != null && holder.imageFour.getTag().equals(serieFour.getIcon().getUrl()))
					ImageLoader.getInstance().displayImage(serieFour.getIcon().getUrl(), holder.imageFour, displayOptions);

				if (serieFour.getVideo() != null) {
					holder.titleFour.setText(serieFour.getVideo().getTitle());
					holder.onlineCountFour.setText(serieFour.getOnlineCount() + "");
				}else{
					holder.titleFour.setText(serieFour.getVideo().getTitle());
					holder.onlineCountFour.setText("");
				}
				holder.layoutFour.setOnClickListener(new SerieClickListener( serieFour,serieFour.getOnlineCount()));
			} else {
				holder.layoutFour.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.layoutFour.setVisibility(View.INVISIBLE);
		}

		return contentView;
	}

	/**
	 * Opens VideoActivity for one series, passing its id, the online count captured when the tile
	 * was bound, and the series' video under the keys serie_id, online_users and current_video.
	 */
	private class SerieClickListener implements View.OnClickListener {

		Serie serie;
		int onlineCount;

		public SerieClickListener(Serie serie,int onlineCount) {
			this.serie =serie;
			this.onlineCount = onlineCount;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(activity, VideoActivity.class);
			intent.putExtra("serie_id", serie.getId());
			intent.putExtra("online_users", onlineCount);
			intent.putExtra("current_video", serie.getVideo());
			// Started from the host activity with no flags, so the video screen opens on top of
			// it.
			activity.startActivity(intent);
		}
	}

	/**
	 * Caches the views of one four-tile row; the One to Four suffixes match the cells at 4p to
	 * 4p+3 in getView.
	 */
	class ItemViewHolder {
		TextView onlineCountOne;
		TextView onlineCountTwo;
		TextView onlineCountThree;
		TextView onlineCountFour;
		TextView playCountOne;
		TextView playCountTwo;
		TextView playCountThree;
		TextView playCountFour;
		ImageView imageOne;
		ImageView imageTwo;
		ImageView imageThree;
		ImageView imageFour;
		RelativeLayout layoutOne;
		RelativeLayout layoutTwo;
		RelativeLayout layoutThree;
		RelativeLayout layoutFour;
		TextView titleOne;
		TextView titleTwo;
		TextView titleThree;
		TextView titleFour;
		ImageView moreButtonOne;
		ImageView moreButtonTwo;
		ImageView moreButtonThree;
		ImageView moreButtonFour;

		public ItemViewHolder(View contentView) {
			onlineCountOne = (TextView) contentView.findViewById(R.id.item_online_count_one);
			onlineCountTwo = (TextView) contentView.findViewById(R.id.item_online_count_two);
			onlineCountThree = (TextView) contentView.findViewById(R.id.item_online_count_three);
			onlineCountFour = (TextView) contentView.findViewById(R.id.item_online_count_four);
			playCountOne = (TextView) contentView.findViewById(R.id.item_play_count_tv_one);
			playCountTwo = (TextView) contentView.findViewById(R.id.item_play_count_tv_two);
			playCountThree = (TextView) contentView.findViewById(R.id.item_play_count_tv_three);
			playCountFour = (TextView) contentView.findViewById(R.id.item_play_count_tv_four);
			imageOne = (ImageView) contentView.findViewById(R.id.item_image_one);
			imageTwo = (ImageView) contentView.findViewById(R.id.item_image_two);
			imageThree = (ImageView) contentView.findViewById(R.id.item_image_three);
			imageFour = (ImageView) contentView.findViewById(R.id.item_image_four);
			layoutOne = (RelativeLayout) contentView.findViewById(R.id.item_one_layout);
			layoutTwo = (RelativeLayout) contentView.findViewById(R.id.item_two_layout);
			layoutThree = (RelativeLayout) contentView.findViewById(R.id.item_three_layout);
			layoutFour = (RelativeLayout) contentView.findViewById(R.id.item_four_layout);
			titleOne = (TextView) contentView.findViewById(R.id.item_series_title_one);
			titleTwo = (TextView) contentView.findViewById(R.id.item_series_title_two);
			titleThree = (TextView) contentView.findViewById(R.id.item_series_title_three);
			titleFour = (TextView) contentView.findViewById(R.id.item_series_title_four);
			moreButtonOne = (ImageView) contentView.findViewById(R.id.home_more_btn_one);
			moreButtonTwo = (ImageView) contentView.findViewById(R.id.home_more_btn_two);
			moreButtonThree = (ImageView) contentView.findViewById(R.id.home_more_btn_three);
			moreButtonFour = (ImageView) contentView.findViewById(R.id.home_more_btn_four);
		}
	}
}
