/*
 * Feeds the episode list of a VideoPosterFragment in one of two layouts chosen by the fragment's
 * episode mode: rows of up to ten numbered cells, or one row per video with thumbnail, title, play
 * count and a status label. The fragment supplies the mode and the currently playing video, and it
 * also receives clicks as the OnPlayListener. Callers hand in both data sets through setGridData
 * and setVideoData. getCount, getItem and getView read whichever set matches the mode at the
 * moment of each call.
 */
package com.lorrono.baodiantvhd.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.db.UserDao;
import com.lorrono.baodiantvhd.fragment.VideoPosterFragment;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.listener.OnPlayListener;
import com.lorrono.baodiantvhd.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends BaseAdapter {
    /**
     * Number of cells per grid row. It equals the ten ids in GridViewHolder, and bindGridItem
     * fetches cells by their index in the row, so a row in gridData must hold at most this many
     * entries.
     */
    public final int LINE_GRID_SIZE = 10;
    /**
     * Shared by every thumbnail load: cached on disk but not in memory, decoded as RGB_565, and
     * drawn with corners rounded to the video_small_image_corner dimension.
     */
    private DisplayImageOptions displayOptions;
    private VideoPosterFragment fragment;
    private ArrayList<ArrayList<TomatoVideo>> gridData;
    private LayoutInflater inflater;
    private OnPlayListener playListener;
    private ArrayList<TomatoVideo> videoData;

    public EpisodeAdapter(VideoPosterFragment videoPosterFragment) {
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(ApplicationContext.mContext.getResources().getDimensionPixelSize(R.dimen.video_small_image_corner))).build();
        fragment = videoPosterFragment;
        playListener = videoPosterFragment;
        // The inflater stays null if the fragment has no activity yet; getView relies on it to
        // inflate rows, so the fragment must be attached when this adapter is created.
        if (fragment.getActivity() != null) {
            inflater = LayoutInflater.from(fragment.getActivity());
        }
        gridData = new ArrayList();
        videoData = new ArrayList();
    }

    /**
     * Binds one grid row, where each entry fills the cell at the same index. The text colour is
     * set in steps that override each other: dark grey by default, light grey once UserDao has a
     * history record, and pink when the id equals the current video's. For example, an episode
     * that is both watched and current ends up pink, because the current check runs last.
     */
    void bindGridItem(GridViewHolder viewHolder, int position) {
        ArrayList<TomatoVideo> row = gridData.get(position);
        TomatoVideo currentVideo = fragment.getCurrentVideo();
        for (int index = 0; index < row.size(); index++) {
            TomatoVideo video = row.get(index);
            View gridView = viewHolder.getGridView(index);
            TextView textView = (TextView) gridView.findViewById(R.id.tv_title);
            // A null entry keeps its cell's space but hides it, so the numbers stay in their
            // columns.
            if (video != null) {
                gridView.setVisibility(View.VISIBLE);
                textView.setTextColor(Color.parseColor("#404040"));
                textView.setText(video.getNumber() + "");
                if (UserDao.hasVideoHistory(video.getId(), video.getSerieId())) {
                    textView.setTextColor(Color.parseColor("#b4b4b5"));
                }
                if (!(currentVideo == null || currentVideo.getId() != video.getId())) {
                    textView.setTextColor(Color.parseColor("#fe8182"));
                }
                // A fresh listener on each bind ties the cell to the video it now shows, so a
                // recycled cell plays its new episode.
                gridView.setOnClickListener(new VideoClickListener(video));
            } else {
                gridView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getCount() {
        // Counts rows in grid mode and videos in list mode. The mode is read again on every call.
        return fragment.getEpisodeMode() == fragment.VIEW_MODE_GRID ? gridData.size() : videoData.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.getEpisodeMode() == fragment.VIEW_MODE_GRID ? gridData.get(position) : videoData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        GridViewHolder gridViewHolder;
        boolean isGrid = false;
        VideoViewHolder videoViewHolder = null;
        // episode mode 1 shows episodes as a grid of numbers, otherwise as a video list
        int episodeMode = fragment.getEpisodeMode();
        // A recycled view's tag holds the holder for the layout it was inflated with. A view of
        // the other mode's layout, left from before a mode switch, is not reused.
        if (convertView == null || (convertView.getTag() instanceof GridViewHolder) != (episodeMode == fragment.VIEW_MODE_GRID)) {
            if (episodeMode == fragment.VIEW_MODE_GRID) {
                convertView = inflater.inflate(R.layout.item_episode_grid, viewGroup, false);
                gridViewHolder = new GridViewHolder(convertView);
                convertView.setTag(gridViewHolder);
            } else {
                convertView = inflater.inflate(R.layout.item_episode_video, viewGroup, false);
                videoViewHolder = new VideoViewHolder(convertView);
                convertView.setTag(videoViewHolder);
                gridViewHolder = null;
            }
        } else {
            if (episodeMode == fragment.VIEW_MODE_GRID) {
                gridViewHolder = (GridViewHolder) convertView.getTag();
            } else {
                videoViewHolder = (VideoViewHolder) convertView.getTag();
                gridViewHolder = null;
            }
        }
        if (episodeMode == fragment.VIEW_MODE_GRID) {
            isGrid = true;
        }
        if (isGrid) {
            bindGridItem(gridViewHolder, position);
        } else {
            bindVideoItem(videoViewHolder, position);
        }
        return convertView;
    }

    /**
     * Keeps the given list itself and redraws; later edits made by the caller show only after
     * another notify.
     */
    public void setGridData(ArrayList<ArrayList<TomatoVideo>> gridData) {
        this.gridData = gridData;
        notifyDataSetChanged();
    }

    public void setVideoData(ArrayList<TomatoVideo> videoData) {
        this.videoData = videoData;
        notifyDataSetChanged();
    }

    /**
     * Made per bind for one video. A click hands the video to the play listener, then redraws
     * every row so that colours and status labels re-read the current video.
     */
    class VideoClickListener implements View.OnClickListener {
        TomatoVideo video;

        public VideoClickListener(TomatoVideo video) {
            this.video = video;
        }

        @Override
        public void onClick(View view) {
            playListener.onPlay(video);
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the ten cells once per inflated grid row; getGridView(index) returns them in grid1
     * to grid10 order.
     */
    static class GridViewHolder {
        private int[] gridIds = new int[]{R.id.grid1, R.id.grid2, R.id.grid3, R.id.grid4, R.id.grid5, R.id.grid6, R.id.grid7, R.id.grid8,
                R.id.grid9, R.id.grid10};
        List<View> gridViews = new ArrayList();

        GridViewHolder(View view) {
            for (int id : gridIds) {
                gridViews.add(view.findViewById(id));
            }
        }

        View getGridView(int index) {
            return gridViews.get(index);
        }
    }

    static class VideoViewHolder {
        private View layout;
        private TextView playCountText;
        private TextView statusText;
        private ImageView thumbnail;
        private TextView titleText;

        public VideoViewHolder(View view) {
            layout = view.findViewById(R.id.layout_episode_video);
            thumbnail = (ImageView) view.findViewById(R.id.iv_video_img);
            statusText = (TextView) view.findViewById(R.id.tv_video_play_status);
            titleText = (TextView) view.findViewById(R.id.tv_video_title);
            playCountText = (TextView) view.findViewById(R.id.tv_video_play_count);
        }
    }

    /**
     * Binds one list row. The status label's text and its visibility are set separately: the text
     * says playing for the current video and played otherwise, while the label shows only for
     * watched or current videos.
     */
    private void bindVideoItem(VideoViewHolder holder, int position) {
        TomatoVideo video = videoData.get(position);
        TomatoVideo currentVideo = fragment.getCurrentVideo();
        holder.layout.setOnClickListener(new VideoClickListener(video));
        if (currentVideo == null || currentVideo.getId() != video.getId()) {
            holder.statusText.setText("已播放");
        } else {
            holder.statusText.setText("正在播放");
        }
        // The label shows only for watched or current videos.
        if (UserDao.hasVideoHistory(video.getId(), video.getSerieId()) || (currentVideo != null && currentVideo.getId() == video.getId())) {
            holder.statusText.setVisibility(View.VISIBLE);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }
        // The thumbnail's tag keeps the url last requested for this view. When a recycled view
        // holds a different url, the placeholder replaces the old picture before the new load
        // starts. On the first bind there is no tag yet, so this step is skipped.
        if (!(holder.thumbnail.getTag() == null || holder.thumbnail.getTag().equals(video.getImageurls().getUrl()))) {
            holder.thumbnail.setImageResource(R.drawable.loading_default);
        }
        holder.thumbnail.setTag(video.getImageurls().getUrl());
        // Right after setTag this test fails only when the url is null, so a video without an
        // image url starts no load.
        if (holder.thumbnail.getTag() != null && holder.thumbnail.getTag().equals(video.getImageurls().getUrl())) {
            ImageLoader.getInstance().displayImage(video.getImageurls().getUrl(), holder.thumbnail, displayOptions);
        }
        holder.titleText.setText(video.getTitle());
        // AppUtils.formatInt turns the raw play count into display text.
        holder.playCountText.setText(AppUtils.formatInt(video.getPlaysCount()));
    }
}
