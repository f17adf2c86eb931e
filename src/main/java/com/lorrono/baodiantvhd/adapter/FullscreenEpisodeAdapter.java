/*
 * Full-screen counterpart of the episode list. It has the same two layouts, switched by the
 * VideoPosterFragment's episode mode, but uses rows of up to six numbered cells, the fullscreen
 * item layouts and light text colours. The fragment provides the mode and the current video and
 * takes play clicks. setGridData and setVideoData supply rows and videos, and every count, item
 * and view call reads the set for the mode that is current at that call.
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

public class FullscreenEpisodeAdapter extends BaseAdapter {
    /**
     * Cells per grid row, equal to the six ids GridViewHolder looks up. bindGridItem fetches a
     * cell by its index in the row, so a row must hold at most six entries.
     */
    public final int LINE_GRID_SIZE = 6;
    /**
     * One options object serves all thumbnails: disk cache only, RGB_565 decoding, and corner
     * rounding sized by video_small_image_corner.
     */
    private DisplayImageOptions displayOptions;
    private VideoPosterFragment fragment;
    private ArrayList<ArrayList<TomatoVideo>> gridData;
    private LayoutInflater inflater;
    private OnPlayListener playListener;
    private ArrayList<TomatoVideo> videoData;

    public FullscreenEpisodeAdapter(VideoPosterFragment videoPosterFragment) {
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(ApplicationContext.mContext.getResources().getDimensionPixelSize(R.dimen.video_small_image_corner))).build();
        fragment = videoPosterFragment;
        playListener = videoPosterFragment;
        // Built from the fragment's activity with no check, so the fragment has to be attached to
        // an activity when this adapter is constructed.
        inflater = LayoutInflater.from(fragment.getActivity());
        gridData = new ArrayList();
        videoData = new ArrayList();
    }

    /**
     * Fills one grid row cell by cell. The text colour is set in overriding steps: white by
     * default, light grey when UserDao has a history record, and pink when the id matches the
     * current video. A watched episode that is playing therefore shows pink.
     */
    void bindGridItem(GridViewHolder viewHolder, int position) {
        ArrayList<TomatoVideo> row = gridData.get(position);
        TomatoVideo currentVideo = fragment.getCurrentVideo();
        for (int index = 0; index < row.size(); index++) {
            TomatoVideo video = row.get(index);
            View gridView = viewHolder.getGridView(index);
            TextView textView = (TextView) gridView.findViewById(R.id.tv_title);
            // A null entry pads the row. Its cell becomes invisible but keeps its space.
            if (video != null) {
                gridView.setVisibility(View.VISIBLE);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setText(video.getNumber() + "");
                if (UserDao.hasVideoHistory(video.getId(), video.getSerieId())) {
                    textView.setTextColor(Color.parseColor("#d0d0d0"));
                }
                if (!(currentVideo == null || currentVideo.getId() != video.getId())) {
                    textView.setTextColor(Color.parseColor("#fe8182"));
                }
                // The listener is rebuilt on each bind, so a recycled cell plays the video it now
                // shows.
                gridView.setOnClickListener(new VideoClickListener(video));
            } else {
                gridView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getCount() {
        // The same mode test chooses both the count here and the list indexed in getItem, so the
        // two always agree.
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
        // The holder stored in a recycled view's tag matches the layout it was inflated with. A
        // view of the other mode's layout, left from before a mode switch, is not reused.
        if (convertView == null || (convertView.getTag() instanceof GridViewHolder) != (episodeMode == fragment.VIEW_MODE_GRID)) {
            if (episodeMode == fragment.VIEW_MODE_GRID) {
                convertView = inflater.inflate(R.layout.item_episode_grid_in_fullscreen, viewGroup, false);
                gridViewHolder = new GridViewHolder(convertView);
                convertView.setTag(gridViewHolder);
            } else {
                convertView = inflater.inflate(R.layout.item_episode_video_in_fullscreen, viewGroup, false);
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
     * Stores the given list as is and triggers a redraw; the adapter reads it in place from then
     * on.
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
     * Holds the video of the row or cell it was made for. A click starts playback through the
     * listener, then rebinds every row so highlight colours follow the new current video.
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
     * Resolves the six cells of a grid row once, in grid1 to grid6 order, so bindGridItem can look
     * them up by index.
     */
    static class GridViewHolder {
        private int[] gridIds = new int[]{R.id.grid1,
                R.id.grid2, R.id.grid3, R.id.grid4, R.id.grid5, R.id.grid6};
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

    /**
     * Child views of one fullscreen list row, found once when the row is inflated.
     */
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
     * Binds one list row. Tapping the row plays this video. The status text reads playing for the
     * current video and played otherwise, and it shows only when the video is current or in the
     * watch history.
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
        if (UserDao.hasVideoHistory(video.getId(), video.getSerieId()) || (currentVideo != null && currentVideo.getId() == video.getId())) {
            holder.statusText.setVisibility(View.VISIBLE);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }
        // A recycled view still tagged with another url shows the placeholder first, so the
        // previous row's picture is not left up while the new one loads.
        if (!(holder.thumbnail.getTag() == null || holder.thumbnail.getTag().equals(video.getImageurls().getUrl()))) {
            holder.thumbnail.setImageResource(R.drawable.loading_default);
        }
        holder.thumbnail.setTag(video.getImageurls().getUrl());
        // The tag was just set to this url, so the load runs unless the url is null.
        if (holder.thumbnail.getTag() != null && holder.thumbnail.getTag().equals(video.getImageurls().getUrl())) {
            ImageLoader.getInstance().displayImage(video.getImageurls().getUrl(), holder.thumbnail, displayOptions);
        }
        holder.titleText.setText(video.getTitle());
        // The play count is shown through AppUtils.formatInt.
        holder.playCountText.setText(AppUtils.formatInt(video.getPlaysCount()));
    }
}
