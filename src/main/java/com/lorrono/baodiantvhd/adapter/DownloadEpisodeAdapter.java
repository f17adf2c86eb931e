/*
 * Feeds an episode picker for downloads in one of two layouts chosen by the poster fragment's
 * episode mode: rows of up to five numbered cells from gridData, or one thumbnail row per video
 * from videoData. Each bind looks up the video's download record in the download manager's
 * database, so downloaded, pending and unsupported videos show a status icon and cannot be
 * selected. Selection lives on the TomatoVideo objects as their checked flag. Clicks, checkAll and
 * cancelCheckAll set it, and getCheckedCount and getCheckedVideos read it for the download
 * fragment. The bulk methods use gridData whenever it is non-empty, else videoData, whatever the
 * current mode.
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

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.db.UserDao;
import com.lorrono.baodiantvhd.download.DownloadInfo;
import com.lorrono.baodiantvhd.download.DownloadManager;
import com.lorrono.baodiantvhd.download.DownloadService;
import com.lorrono.baodiantvhd.fragment.VideoDownloadFragment;
import com.lorrono.baodiantvhd.fragment.VideoPosterFragment;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class DownloadEpisodeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * One list per grid row. Each row holds at most five entries, one per cell id in
     * GridViewHolder, and null entries render as hidden cells.
     */
    private ArrayList<ArrayList<TomatoVideo>> gridData;
    private ArrayList<TomatoVideo> videoData;
    private DownloadManager downloadManager;
    /**
     * Local download-state codes returned by getDownloadState; they are only compared with one
     * another.
     */
    private final int stateNone = 1001;
    private final int statePending = 1002;
    private final int stateFinished = 1003;
    private VideoPosterFragment posterFragment;
    private VideoDownloadFragment downloadFragment;
    public final int LINE_GRID_SIZE = 5;
    /**
     * Thumbnails are cached on disk but not in memory, decoded as RGB_565, and drawn with corners
     * rounded to the video_small_image_corner dimension.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer(new RoundedBitmapDisplayer(ApplicationContext.mContext.getResources().getDimensionPixelSize(R.dimen.video_small_image_corner))).build();

    /**
     * The inflater comes from the download fragment's activity, so the fragment must be attached
     * when the adapter is built. Both lists start empty so counts and bulk methods work before any
     * data arrives.
     */
    public DownloadEpisodeAdapter(VideoPosterFragment posterFragment, VideoDownloadFragment downloadFragment) {
        this.posterFragment = posterFragment;
        this.downloadFragment = downloadFragment;
        inflater = LayoutInflater.from(this.downloadFragment.getActivity());
        this.downloadManager = DownloadService.getDownloadManager(ApplicationContext.mContext);
        gridData = new ArrayList<ArrayList<TomatoVideo>>();
        videoData = new ArrayList<TomatoVideo>();
    }

    @Override
    public int getCount() {
        // The mode is read on every call, so after a mode switch the list only re-queries counts
        // and views once notifyDataSetChanged is called.
        return posterFragment.getEpisodeMode() == posterFragment.VIEW_MODE_GRID ? gridData.size() : videoData.size();
    }

    @Override
    public Object getItem(int position) {
        return posterFragment.getEpisodeMode() == posterFragment.VIEW_MODE_GRID ? gridData.get(position) : videoData
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder gridHolder = null;
        VideoViewHolder videoHolder = null;
        final int episodeMode = posterFragment.getEpisodeMode();
        // A view of the other mode's layout, left from before a mode switch, is not reused.
        if (convertView == null || (convertView.getTag() instanceof GridViewHolder) != (episodeMode == posterFragment.VIEW_MODE_GRID)) {
            if (episodeMode == posterFragment.VIEW_MODE_GRID) {
                convertView = inflater.inflate(R.layout.item_episode_grid_in_download, parent, false);
                gridHolder = new GridViewHolder(convertView);
                convertView.setTag(gridHolder);
            } else {
                convertView = inflater.inflate(R.layout.item_episode_video, parent, false);
                videoHolder = new VideoViewHolder(convertView);
                convertView.setTag(videoHolder);
            }
        } else {
            if (episodeMode == posterFragment.VIEW_MODE_GRID) {
                gridHolder = (GridViewHolder) convertView.getTag();
            } else {
                videoHolder = (VideoViewHolder) convertView.getTag();
            }
        }

        if (episodeMode == posterFragment.VIEW_MODE_GRID) {
            bindGridItem(gridHolder, position);
        } else {
            bindVideoItem(videoHolder, position);
        }

        return convertView;
    }

    /**
     * Fills the cells of one row, with cell i showing entry i. Text color is set in priority
     * order, since later sets override earlier ones: #404040 by default, #b4b4b5 if the user has a
     * watch history for it, #fe8182 if it is the video now playing. For example, a watched episode
     * that is also current ends up #fe8182.
     */
    void bindGridItem(GridViewHolder holder, int position) {
        final ArrayList<TomatoVideo> data = gridData.get(position);
        final TomatoVideo currentVideo = posterFragment.getCurrentVideo();
        for (int i = 0; i < data.size(); i++) {
            TomatoVideo v = data.get(i);
            // getGridView throws for an index past four, so a row with more than five entries
            // fails here.
            View layout = holder.getGridView(i);
            TextView textView = (TextView) layout.findViewById(R.id.tv_title);
            ImageView statusView = (ImageView) layout.findViewById(R.id.iv_status);
            if (v != null) {
                layout.setVisibility(View.VISIBLE);
                textView.setTextColor(Color.parseColor("#404040"));
                textView.setText(v.getNumber() + "");
                if (UserDao.hasVideoHistory(v.getId(), v.getSerieId())) {
                    textView.setTextColor(Color.parseColor("#b4b4b5"));
                }

                if (currentVideo != null && currentVideo.getId() == v.getId()) {
                    textView.setTextColor(Color.parseColor("#fe8182"));
                }

                // true selects the small selected icon used in grid cells; this costs one database
                // lookup per cell per bind.
                updateStatusIcon(true, v, statusView);
                // A new listener is attached on every bind so a recycled cell always acts on the
                // video it currently shows.
                layout.setOnClickListener(new EpisodeClickListener(v, statusView));
            } else {
                layout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindVideoItem(VideoViewHolder holder, int position) {
        final TomatoVideo data = videoData.get(position);
        final TomatoVideo currentVideo = posterFragment.getCurrentVideo();
        // The label reads "now playing" for the current video and "played" otherwise. It is shown
        // only when the video has a watch history or is current.
        if (currentVideo != null && currentVideo.getId() == data.getId()) {
            holder.playStatus.setText("正在播放");
        } else {
            holder.playStatus.setText("已播放");
        }
        if (UserDao.hasVideoHistory(data.getId(), data.getSerieId())
                || (currentVideo != null && currentVideo.getId() == data.getId())) {
            holder.playStatus.setVisibility(View.VISIBLE);
        } else {
            holder.playStatus.setVisibility(View.GONE);
        }

        // The URL is kept as the view tag. When a recycled row last showed a different URL, its
        // old image is swapped for the placeholder before the new load starts, so the wrong
        // thumbnail is not seen while loading.
        if (holder.thumb.getTag() != null && !holder.thumb.getTag().equals(data.getImageurls().getUrl())) {
            holder.thumb.setImageResource(R.drawable.loading_default);
        }

        holder.thumb.setTag(data.getImageurls().getUrl());
        if (holder.thumb.getTag() != null && holder.thumb.getTag().equals(data.getImageurls().getUrl())) {
            ImageLoader.getInstance().displayImage(data.getImageurls().getUrl(), holder.thumb, imageOptions);
        }
        holder.title.setText(data.getTitle());
        holder.playCount.setText(AppUtils.formatInt(data.getPlaysCount()));

        // false picks the full-size selected icon used in list rows.
        updateStatusIcon(false, data, holder.downloadStatus);
        holder.layout.setOnClickListener(new EpisodeClickListener(data, holder.downloadStatus));
    }

    /**
     * Toggles the selection of one video and refuses videos that are unsupported or already have a
     * download record. It then reports the new checked count to the download fragment and rebinds
     * the whole list so every icon is redrawn from the flags.
     */
    class EpisodeClickListener implements View.OnClickListener {

        TomatoVideo video;
        ImageView statusIcon;

        public EpisodeClickListener(TomatoVideo video, ImageView statusIcon) {
            this.video = video;
            this.statusIcon = statusIcon;
        }

        @Override
        public void onClick(View view) {
            if (video.isUnsupported()) {
                AppUtils.showToastFromThreeBottom("该视频不支持下载");
                return;
            }

            // A fresh database lookup at click time, so a download queued since the last bind is
            // still refused.
            int state = getDownloadState(video);
            if (state == stateFinished || state == statePending) {
                AppUtils.showToastFromThreeBottom("该视频已缓存");
                return;
            }
            if (video.isChecked()) {
                video.setIsChecked(false);
                statusIcon.setVisibility(View.GONE);
            } else {
                video.setIsChecked(true);
                statusIcon.setVisibility(View.VISIBLE);
                // Immediate feedback only; the notifyDataSetChanged below rebinds through
                // updateStatusIcon, which picks the small icon in grid mode.
                statusIcon.setImageResource(R.drawable.status_selected);
            }
            downloadFragment.updateDownloadCount(getCheckedCount());
            DownloadEpisodeAdapter.this.notifyDataSetChanged();
        }

    }

    static class GridViewHolder {
        private int[] gridIds = { R.id.grid1, R.id.grid2, R.id.grid3, R.id.grid4, R.id.grid5 };
        List<View> gridViews;

        GridViewHolder(View v) {
            gridViews = new ArrayList<View>();
            for (int id : gridIds) {
                View view = v.findViewById(id);
                gridViews.add(view);
            }
        }

        View getGridView(int index) {
            return gridViews.get(index);
        }

    }

    static class VideoViewHolder {
        private View layout;
        private ImageView thumb;
        private TextView playStatus, title, playCount;
        private ImageView downloadStatus;

        public VideoViewHolder(View view) {
            layout = view.findViewById(R.id.layout_episode_video);
            thumb = (ImageView) view.findViewById(R.id.iv_video_img);
            playStatus = (TextView) view.findViewById(R.id.tv_video_play_status);
            title = (TextView) view.findViewById(R.id.tv_video_title);
            playCount = (TextView) view.findViewById(R.id.tv_video_play_count);
            downloadStatus = (ImageView) view.findViewById(R.id.iv_download_status);
        }
    }

    /**
     * Keeps the caller's list and refreshes. The list must not be null, because the bulk methods
     * call isEmpty on both lists in either mode.
     */
    public void setGridData(ArrayList<ArrayList<TomatoVideo>> data) {
        this.gridData = data;
        this.notifyDataSetChanged();
    }

    public void setVideoData(ArrayList<TomatoVideo> data) {
        this.videoData = data;
        this.notifyDataSetChanged();
    }

    /**
     * Selects every video that can still be downloaded, via checkVideo, and leaves unsupported,
     * pending and downloaded ones unchecked. Each entry costs one database lookup.
     */
    public void checkAll() {
        if (!gridData.isEmpty()) {
            for (ArrayList<TomatoVideo> data : gridData) {
                for (TomatoVideo v : data) {
                    if(v != null){
                        checkVideo(v);
                    }
                }
            }
        } else if (!videoData.isEmpty()) {
            for (TomatoVideo v : videoData) {
                if(v != null){
                    checkVideo(v);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Clears every checked flag, including on videos that checkVideo would skip.
     */
    public void cancelCheckAll() {
        if (!gridData.isEmpty()) {
            for (ArrayList<TomatoVideo> data : gridData) {
                for (TomatoVideo v : data) {
                    if(v != null){
                        v.setIsChecked(false);
                    }
                }
            }
        } else if (!videoData.isEmpty()) {
            for (TomatoVideo v : videoData) {
                if(v != null){
                    v.setIsChecked(false);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Looks up the first DownloadInfo row whose video_id matches. No row means none, and a row in
     * SUCCESS means finished. A row in any other HttpHandler state counts as pending. A
     * DbException is printed and treated as none.
     */
    private int getDownloadState(TomatoVideo video) {
        int state = stateNone;
        DbUtils db = downloadManager.getDb();
        try {
            DownloadInfo info = db.findFirst(
                    Selector.from(DownloadInfo.class).where("video_id", "=", video.getId()));
            if (info != null) {
                if (info.getState() == HttpHandler.State.SUCCESS) {
                    state = stateFinished;
                } else {
                    state = statePending;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Counts checked, non-null entries. For example, grid rows [1, 2, null] and [3] with 2 and 3
     * checked give 2.
     */
    public int getCheckedCount() {
        int count = 0;
        if (!gridData.isEmpty()) {
            for (ArrayList<TomatoVideo> data : gridData) {
                for (TomatoVideo v : data) {
                    if (v != null && v.isChecked()) {
                        count++;
                    }
                }
            }
        } else if (!videoData.isEmpty()) {
            for (TomatoVideo v : videoData) {
                if (v != null && v.isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Collects the same entries getCheckedCount counts, in row order and then cell order.
     */
    public ArrayList<TomatoVideo> getCheckedVideos() {
        ArrayList<TomatoVideo> checkedVideos = new ArrayList<TomatoVideo>();
        if (!gridData.isEmpty()) {
            for (ArrayList<TomatoVideo> data : gridData) {
                for (TomatoVideo v : data) {
                    if (v != null && v.isChecked()) {
                        checkedVideos.add(v);
                    }
                }
            }
        } else if (!videoData.isEmpty()) {
            for (TomatoVideo v : videoData) {
                if (v != null && v.isChecked()) {
                    checkedVideos.add(v);
                }
            }
        }
        return checkedVideos;
    }

    /**
     * Icon priority is unsupported, then pending, then finished, then checked, else hidden. So a
     * checked video that later gets a download record shows the download icon rather than the
     * selected one.
     */
    private void updateStatusIcon(boolean grid, TomatoVideo video, ImageView statusIcon) {
        int state = getDownloadState(video);
        if (video.isUnsupported()) {
            statusIcon.setImageResource(R.drawable.status_not_support);
            statusIcon.setVisibility(View.VISIBLE);
        } else if (state == statePending) {
            statusIcon.setImageResource(R.drawable.status_download);
            statusIcon.setVisibility(View.VISIBLE);
        } else if (state == stateFinished) {
            statusIcon.setImageResource(R.drawable.status_downloaded);
            statusIcon.setVisibility(View.VISIBLE);
        } else if (video.isChecked()) {
            if (grid) {
                statusIcon.setImageResource(R.drawable.status_selected_small);
            } else {
                statusIcon.setImageResource(R.drawable.status_selected);
            }
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Flags the video with this id as unsupported, so later binds show the not-supported icon and
     * clicks are refused. It does not refresh the list, so the change appears only after
     * notifyDataSetChanged. The break stops scanning the row holding the match.
     */
    public void setUnsupportedDownloadVideo(int videoId) {
        if (!gridData.isEmpty()) {
            for (ArrayList<TomatoVideo> data : gridData) {
                for (TomatoVideo v : data) {
                    if (v != null && videoId == v.getId()) {
                        v.setIsUnsupported(true);
                        break;
                    }
                }
            }
        } else if (!videoData.isEmpty()) {
            for (TomatoVideo v : videoData) {
                if (v != null && videoId == v.getId()) {
                    v.setIsUnsupported(true);
                    break;
                }
            }
        }
    }

    /**
     * Only a supported video with no download record gets checked; others keep their flag as it
     * is.
     */
    private void checkVideo(TomatoVideo video) {
        int state = getDownloadState(video);
        if (!video.isUnsupported() && state != stateFinished && state != statePending) {
            video.setIsChecked(true);
        }
    }

    /**
     * Counts the entries checkAll would select: non-null, supported and without a download record.
     * For example, five entries with one unsupported and one already downloaded give 3.
     */
    public int getDataSize() {
        int count = 0;
        if (!gridData.isEmpty()) {
            for (ArrayList<TomatoVideo> data : gridData) {
                for (TomatoVideo v : data) {
                    if (v != null && !v.isUnsupported()) {
                        int state = getDownloadState(v);
                        if (state != stateFinished && state != statePending) {
                            count++;
                        }
                    }
                }
            }
        } else if (!videoData.isEmpty()) {
            for (TomatoVideo v : videoData) {
                if (v != null && !v.isUnsupported()) {
                    int state = getDownloadState(v);
                    if (state != stateFinished && state != statePending) {
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
