package com.lorrono.baodiantvhd.adapter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.fragment.RecommendFragment;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * List adapter for recommended series shown beside the playing video. Each row shows a rounded
 * thumbnail, title and play count. Tapping a row switches the hosting VideoActivity to that
 * series, and tapping its more button opens a popup dialog. When the switch replaces a different
 * series already loaded, a hit-rate report naming both series ids is sent first. The host
 * fragment's activity must be a VideoActivity, because the constructor casts to it.
 */
public class RecommendVideoAdapter extends BaseAdapter {
    private DisplayImageOptions imageOptions;
    ArrayList<Serie> series;
    VideoActivity activity;
    LayoutInflater inflater;
    /**
     * Set by SeriesMoreClickListener to the dialog it last opened.
     */
    Dialog popupDialog;
    private RecommendFragment fragment;

    public RecommendVideoAdapter(RecommendFragment fragment) {
        // Thumbnails are cached on disk but not in memory, decoded as RGB_565 with in-sample
        // scaling, and drawn with corners rounded by the video_small_image_corner dimension.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(ApplicationContext.mContext
                        .getResources().getDimensionPixelSize(R.dimen.video_small_image_corner)))
                .build();
        this.fragment = fragment;
        activity = (VideoActivity) fragment.getActivity();
        inflater = LayoutInflater.from(fragment.getActivity());
        series = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return series.size();
    }

    @Override
    public Object getItem(int position) {
        return series.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recommend_video, parent, false);
            holder = new RecommendViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }
        bindSerie(position, holder);
        return convertView;
    }

    private void bindSerie(int position, RecommendViewHolder holder) {
        Serie serie = series.get(position);
        // Each bind attaches a new listener holding this row's id, title and video, so recycled
        // rows play what they currently show.
        holder.itemLayout.setOnClickListener(new SeriePlayClickListener(
                serie.getId(),
                serie.getTitle(),
                serie.getVideo()));
        // The view's tag holds the URL it last asked for; when a recycled view showed a different
        // URL, the placeholder replaces the old picture until the new one loads.
        if (holder.videoImage.getTag() != null
                && !holder.videoImage.getTag().equals(serie
                .getIcon().getUrl()))
            holder.videoImage.setImageResource(R.drawable.loading_default);
        holder.videoImage.setTag(serie
                .getIcon().getUrl());
        if (holder.videoImage.getTag() != null
                && holder.videoImage.getTag().equals(serie
                .getIcon().getUrl()))
            ImageLoader.getInstance().displayImage(serie
                    .getIcon().getUrl(), holder.videoImage, imageOptions);
        // Concatenating with an empty string turns a null title into the text "null" instead of
        // failing.
        holder.titleText.setText("" + serie.getTitle());
        holder.playCountText.setText(AppUtils.formatInt(serie.getPlaysCount()));
        holder.moreButton.setOnClickListener(new SeriesMoreClickListener(this, serie));
    }

    /**
     * Sends the series that was playing (seriesId) and the recommended one chosen (sid) as a GET
     * request; the user id is added when someone is logged in.
     */
    private void reportRecommendHitRate(int seriesId, int sid) {
        Logger.d("hitrate", "recommend result " + seriesId + " " + sid);
        RequestParams params = new RequestParams();
        if (ApplicationContext.user != null)
            params.addBodyParameter("user_id", ApplicationContext.user.getUserId());
        else
            params.addBodyParameter("user_id", "");
        params.addBodyParameter("series_id", "" + seriesId);
        params.addBodyParameter("sid", "" + sid);
        AsyncHttpClient.getInstance().doGet(ApiUrls.getRecommendHitRateUrl(),
                params, new RecommendHitRateCallback(this));
    }

    public void setData(ArrayList<Serie> series) {
        // Replaces the list by reference, while addData appends to whatever list is current; for
        // example setData with 10 items followed by addData with 5 gives 15 rows.
        this.series = series;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Serie> series) {
        this.series.addAll(series);
        notifyDataSetChanged();
    }

    class RecommendViewHolder {

        private View itemLayout;
        private ImageView videoImage;
        private TextView playStatusText;
        private TextView titleText;
        private TextView playCountText;
        private ImageView moreButton;

        public RecommendViewHolder(View view) {
            itemLayout = view.findViewById(R.id.item_layout_rl);
            videoImage = (ImageView) view.findViewById(R.id.video_img);
            playStatusText = (TextView) view.findViewById(R.id.video_play_status_text);
            titleText = (TextView) view.findViewById(R.id.video_title);
            playCountText = (TextView) view.findViewById(R.id.video_play_count);
            moreButton = (ImageView) view.findViewById(R.id.video_more_btn);
        }

    }

    /**
     * Carries the id, title and video of one recommended series, fixed when the row is bound.
     */
    private class SeriePlayClickListener implements View.OnClickListener {

        int seriesId;

        String seriesTitle;

        TomatoVideo video;

        public SeriePlayClickListener(int seriesId, String seriesTitle,
                                      TomatoVideo video) {
            this.seriesId = seriesId;
            this.seriesTitle = seriesTitle;
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            Serie serie = activity.getSerie();
            // Choosing the series already loaded only shows a repeat-play toast, and nothing is
            // reported or reloaded.
            if (serie != null && serie.getId() == seriesId) {
                AppUtils.showToastFromBottom(fragment.getString(R.string.text_play_repetition));
            } else {
                if (serie != null) {
                    // The report needs the old series id, so it is sent before setSerieId replaces
                    // it.
                    reportRecommendHitRate(serie.getId(), seriesId);
                }
                // The id and video are set before reInit, which then reloads the activity for the
                // new series.
                activity.setSerieId(seriesId);
                activity.setCurrentVideo(video);
                activity.reInit();
                if (serie != null) {
                    serie.getTitle();
                }
            }
        }
    }


}
