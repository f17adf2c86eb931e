/*
 * Binds a flat list of Serie objects to a ListView as a grid, with four series side by side in
 * each list row. getCount turns the list size into a row count, and getView maps row i to list
 * indices i*4 through i*4+3. It fills each of the row's four slots with an icon, title, play count
 * and online count, and gives the slot a click listener. The icon is loaded through the shared
 * ImageLoader, with the URL kept as the ImageView tag. A click opens VideoActivity with the series
 * id, its online count and its video as intent extras.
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

public class SeriesGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Icons are cached on disk only, not in memory. They are decoded as RGB_565 at 2 bytes per
     * pixel with no alpha, and shrunk by an integer sample factor. They are drawn with the rounded
     * corner radius from the home_item_corner dimension. ApplicationContext.mContext must already
     * be set when an adapter is constructed, since this initializer runs then.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(ApplicationContext.mContext.getResources().getDimensionPixelSize(R.dimen.home_item_corner)))
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    /**
     * Used as the context for inflating rows and for starting VideoActivity on a click.
     */
    private MainFragmentActivity activity;

    private String categoryName;

    private String categoryTypeName;

    /**
     * Starts empty, so getCount returns 0 rows until setCategoryDetailInfo supplies data.
     */
    private ArrayList<Serie> categoryDetailInfo = new ArrayList<Serie>();

    /**
     * The passed Activity must be a MainFragmentActivity, or this cast throws ClassCastException.
     * The footer is added to the given ListView as part of construction.
     */
    public SeriesGridAdapter(Activity activity, ListView listView) {
        this.activity = (MainFragmentActivity) activity;
        AppUtils.addListviewFooter(this.activity, listView, null);
        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Keeps the caller's list by reference rather than a copy. Passing null would make the next
     * getCount throw. notifyDataSetChanged makes the ListView ask for the row count and row views
     * again.
     */
    public void setCategoryDetailInfo(ArrayList<Serie> categoryDetailInfo) {
        this.categoryDetailInfo = categoryDetailInfo;
        notifyDataSetChanged();
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryTypeName(String categoryTypeName) {
        this.categoryTypeName = categoryTypeName;
    }

    /**
     * Returns the same list the adapter reads. Changes made through it show up only after the
     * ListView next refreshes its rows.
     */
    public ArrayList<Serie> getCategoryDetailInfo() {
        return categoryDetailInfo;
    }

    // Each row shows four series.
    @Override
    public int getCount() {
        // Ceiling of size / 4. For example, 10 series give 10 / 4 = 2 with remainder 2, so 3 rows,
        // while 8 series give exactly 2 rows.
        int gridViewRows;
        if (categoryDetailInfo.size() % 4 == 0) {
            gridViewRows = categoryDetailInfo.size() / 4;
        } else {
            gridViewRows = categoryDetailInfo.size() / 4 + 1;
        }
        return gridViewRows;
    }

    @Override
    public Object getItem(int i) {
        // Positions are rows, not series, so this returns null and getItemId returns 0 for every
        // position. A series is found by indexing getCategoryDetailInfo at position * 4 plus the
        // slot number.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        SeriesViewHolder viewHolder;

        // A recycled row keeps its SeriesViewHolder in the view tag, so findViewById runs only
        // once per inflated row. A recycled view still shows the previous row's text and images
        // until each slot is rebound below.
        if (view == null) {
            view = View.inflate(activity, R.layout.item_home_item, null);
            viewHolder = new SeriesViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SeriesViewHolder) view.getTag();
        }
        // 16:9 image height for a quarter of the screen width
        int imageHeight = (ApplicationContext.dWidth - AppUtils.dip2px(50.0F)) / 4 * 9 / 16;
        // All four images share these params. If dWidth were 1920 and dip2px(50) returned 100, the
        // height would be (1820 / 4) * 9 / 16: that is 455 * 9 = 4095, and 4095 / 16 = 255 with
        // integer division.
        RelativeLayout.LayoutParams imagelp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);

        // Index i*4 always exists, because getCount rounds up. Row 2 of 10 series starts at index
        // 8.
        Serie serie = categoryDetailInfo.get(i * 4);

        // A series without a video is hidden, since its title and play count both come from the
        // video.
        if (serie != null && serie.getVideo() != null) {
            viewHolder.layoutOne.setVisibility(View.VISIBLE);
            viewHolder.playCountOne.setText("" + AppUtils.formatInt(serie.getVideo().getPlaysCount()));
            viewHolder.imageOne.setLayoutParams(imagelp);

            // A recycled ImageView whose tag holds another URL is reset to the loading drawable
            // first. A freshly inflated view has a null tag, so it skips this reset.
            if (viewHolder.imageOne.getTag() != null
                    && !viewHolder.imageOne.getTag().equals(serie.getIcon().getUrl())) {
                viewHolder.imageOne.setImageResource(R.drawable.loading_default);
            }
            // The tag records which URL this ImageView should show. If getUrl returns null, the
            // tag becomes null and the check below skips loading.
            viewHolder.imageOne.setTag(serie.getIcon().getUrl());
            if (viewHolder.imageOne.getTag() != null && viewHolder.imageOne.getTag().equals(serie.getIcon().getUrl())) {
                ImageLoader.getInstance().displayImage(serie.getIcon().getUrl(), viewHolder.imageOne, displayOptions);
            }

            if (serie.getVideo() != null) {
                viewHolder.seriesTitleOne.setText(serie.getVideo().getTitle());
                viewHolder.onlineCountOne.setText(serie.getOnlineCount() + "");
            } else {
                viewHolder.seriesTitleOne.setText(serie.getVideo().getTitle());
                viewHolder.onlineCountOne.setText("");
            }

            // Each bind attaches a new listener, which replaces the previous one, so a click on a
            // recycled layout opens the series bound most recently.
            viewHolder.layoutOne.setOnClickListener(new SeriesClickListener(serie, serie.getOnlineCount()));
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the other slots stay in
            // their columns.
            viewHolder.layoutOne.setVisibility(View.INVISIBLE);
        }

        // Slots two to four are filled only when the list reaches that index, so the last row can
        // hold one to three series; like the first, a slot whose series has no video is hidden.
        viewHolder.layoutTwo.setVisibility(categoryDetailInfo.size() > i * 4 + 1 ? View.VISIBLE : View.INVISIBLE);
        // With 10 series, row 2 has 10 > 9, so slot two shows index 9. Row 2 also has 10 > 10
        // false, so slots three and four stay INVISIBLE.
        if (categoryDetailInfo.size() > i * 4 + 1) {

            Serie serieTwo = categoryDetailInfo.get(i * 4 + 1);

            // When the series or its video is null, the VISIBLE set just above is overridden to
            // INVISIBLE in the else branch.
            if (serieTwo != null && serieTwo.getVideo() != null) {
                viewHolder.playCountTwo.setText("" + AppUtils.formatInt(serieTwo.getVideo().getPlaysCount()));
                viewHolder.imageTwo.setLayoutParams(imagelp);

                if (viewHolder.imageTwo.getTag() != null
                        && !viewHolder.imageTwo.getTag().equals(serieTwo.getIcon().getUrl())) {
                    viewHolder.imageTwo.setImageResource(R.drawable.loading_default);
                }
                viewHolder.imageTwo.setTag(serieTwo.getIcon().getUrl());
                if (viewHolder.imageTwo.getTag() != null && viewHolder.imageTwo.getTag().equals(serieTwo.getIcon().getUrl())) {
                    ImageLoader.getInstance().displayImage(serieTwo.getIcon().getUrl(), viewHolder.imageTwo, displayOptions);
                }

                if (serieTwo.getVideo() != null) {
                    viewHolder.seriesTitleTwo.setText(serieTwo.getVideo().getTitle());
                    viewHolder.onlineCountTwo.setText(serieTwo.getOnlineCount() + "");
                } else {
                    viewHolder.seriesTitleTwo.setText(serieTwo.getVideo().getTitle());
                    viewHolder.onlineCountTwo.setText("");
                }

                viewHolder.layoutTwo.setOnClickListener(new SeriesClickListener(serieTwo, serieTwo.getOnlineCount()));
            } else {
                viewHolder.layoutTwo.setVisibility(View.INVISIBLE);
            }
        }

        // Same binding as slot two, for index i*4+2.
        viewHolder.layoutThree.setVisibility(categoryDetailInfo.size() > i * 4 + 2 ? View.VISIBLE : View.INVISIBLE);
        if (categoryDetailInfo.size() > i * 4 + 2) {

            Serie serieThree = categoryDetailInfo.get(i * 4 + 2);

            if (serieThree != null && serieThree.getVideo() != null) {
                viewHolder.playCountThree.setText("" + AppUtils.formatInt(serieThree.getVideo().getPlaysCount()));
                viewHolder.imageThree.setLayoutParams(imagelp);

                if (viewHolder.imageThree.getTag() != null
                        && !viewHolder.imageThree.getTag().equals(serieThree.getIcon().getUrl())) {
                    viewHolder.imageThree.setImageResource(R.drawable.loading_default);
                }
                viewHolder.imageThree.setTag(serieThree.getIcon().getUrl());
                if (viewHolder.imageThree.getTag() != null && viewHolder.imageThree.getTag().equals(serieThree.getIcon().getUrl())) {
                    ImageLoader.getInstance().displayImage(serieThree.getIcon().getUrl(), viewHolder.imageThree, displayOptions);
                }

                if (serieThree.getVideo() != null) {
                    viewHolder.seriesTitleThree.setText(serieThree.getVideo().getTitle());
                    viewHolder.onlineCountThree.setText(serieThree.getOnlineCount() + "");
                } else {
                    viewHolder.seriesTitleThree.setText(serieThree.getVideo().getTitle());
                    viewHolder.onlineCountThree.setText("");
                }

                viewHolder.layoutThree.setOnClickListener(new SeriesClickListener(serieThree, serieThree.getOnlineCount()));
            } else {
                viewHolder.layoutThree.setVisibility(View.INVISIBLE);
            }
        }

        // Same binding for the last slot, index i*4+3. This slot is filled only when the row has
        // all four series.
        viewHolder.layoutFour.setVisibility(categoryDetailInfo.size() > i * 4 + 3 ? View.VISIBLE : View.INVISIBLE);
        if (categoryDetailInfo.size() > i * 4 + 3) {

            Serie serieFour = categoryDetailInfo.get(i * 4 + 3);

            if (serieFour != null && serieFour.getVideo() != null) {
                viewHolder.playCountFour.setText("" + AppUtils.formatInt(serieFour.getVideo().getPlaysCount()));
                viewHolder.imageFour.setLayoutParams(imagelp);

                if (viewHolder.imageFour.getTag() != null
                        && !viewHolder.imageFour.getTag().equals(serieFour.getIcon().getUrl())) {
                    viewHolder.imageFour.setImageResource(R.drawable.loading_default);
                }
                viewHolder.imageFour.setTag(serieFour.getIcon().getUrl());
                if (viewHolder.imageFour.getTag() != null && viewHolder.imageFour.getTag().equals(serieFour.getIcon().getUrl())) {
                    ImageLoader.getInstance().displayImage(serieFour.getIcon().getUrl(), viewHolder.imageFour, displayOptions);
                }

                if (serieFour.getVideo() != null) {
                    viewHolder.seriesTitleFour.setText(serieFour.getVideo().getTitle());
                    viewHolder.onlineCountFour.setText(serieFour.getOnlineCount() + "");
                } else {
                    viewHolder.seriesTitleFour.setText(serieFour.getVideo().getTitle());
                    viewHolder.onlineCountFour.setText("");
                }

                viewHolder.layoutFour.setOnClickListener(new SeriesClickListener(serieFour, serieFour.getOnlineCount()));
            } else {
                viewHolder.layoutFour.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    /**
     * Holds direct references to the four slots' views in one inflated item_home_item row. The
     * fields are named One to Four for the slot order used by getView.
     */
    class SeriesViewHolder {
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
        TextView seriesTitleOne;
        TextView seriesTitleTwo;
        TextView seriesTitleThree;
        TextView seriesTitleFour;
        ImageView moreButtonOne;
        ImageView moreButtonTwo;
        ImageView moreButtonThree;
        ImageView moreButtonFour;

        public SeriesViewHolder(View v) {
            onlineCountOne = (TextView) v.findViewById(R.id.item_online_count_one);
            onlineCountTwo = (TextView) v.findViewById(R.id.item_online_count_two);
            onlineCountThree = (TextView) v.findViewById(R.id.item_online_count_three);
            onlineCountFour = (TextView) v.findViewById(R.id.item_online_count_four);
            playCountOne = (TextView) v.findViewById(R.id.item_play_count_tv_one);
            playCountTwo = (TextView) v.findViewById(R.id.item_play_count_tv_two);
            playCountThree = (TextView) v.findViewById(R.id.item_play_count_tv_three);
            playCountFour = (TextView) v.findViewById(R.id.item_play_count_tv_four);
            imageOne = (ImageView) v.findViewById(R.id.item_image_one);
            imageTwo = (ImageView) v.findViewById(R.id.item_image_two);
            imageThree = (ImageView) v.findViewById(R.id.item_image_three);
            imageFour = (ImageView) v.findViewById(R.id.item_image_four);
            layoutOne = (RelativeLayout) v.findViewById(R.id.item_one_layout);
            layoutTwo = (RelativeLayout) v.findViewById(R.id.item_two_layout);
            layoutThree = (RelativeLayout) v.findViewById(R.id.item_three_layout);
            layoutFour = (RelativeLayout) v.findViewById(R.id.item_four_layout);
            seriesTitleOne = (TextView) v.findViewById(R.id.item_series_title_one);
            seriesTitleTwo = (TextView) v.findViewById(R.id.item_series_title_two);
            seriesTitleThree = (TextView) v.findViewById(R.id.item_series_title_three);
            seriesTitleFour = (TextView) v.findViewById(R.id.item_series_title_four);
            moreButtonOne = (ImageView) v.findViewById(R.id.home_more_btn_one);
            moreButtonTwo = (ImageView) v.findViewById(R.id.home_more_btn_two);
            moreButtonThree = (ImageView) v.findViewById(R.id.home_more_btn_three);
            moreButtonFour = (ImageView) v.findViewById(R.id.home_more_btn_four);
        }
    }

    /**
     * Captures the series and its online count at bind time, so the click uses the values from
     * when the slot was last bound.
     */
    private class SeriesClickListener implements View.OnClickListener {

        Serie serie;
        int onlineCount;

        public SeriesClickListener(Serie serie, int onlineCount) {
            this.serie = serie;
            this.onlineCount = onlineCount;
        }

        @Override
        public void onClick(View view) {

            // Builds an explicit intent to VideoActivity and adds three extras. The keys
            // "serie_id", "online_users" and "current_video" must match the keys VideoActivity
            // reads.
            Intent videoIntent = new Intent();
            videoIntent.setClass(activity, VideoActivity.class);
            videoIntent.putExtra("serie_id", serie.getId());
            videoIntent.putExtra("online_users", onlineCount);
            videoIntent.putExtra("current_video", serie.getVideo());
            activity.startActivity(videoIntent);
        }
    }
}
