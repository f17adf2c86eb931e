/*
 * Builds a full-height popup one third of the screen wide at the top right, listing season names
 * and one season's episodes, all read from the VideoPosterFragment. The constructor wires the
 * season bar, the adapter and load-more to that fragment, fills the season names and calls refresh
 * for the fragment's chosen season. refresh is also the call for switching seasons or showing
 * newly loaded pages. Closing goes through AnthologyButtonClickListener and
 * AnthologyDismissListener, both given this instance.
 */
package com.lorrono.baodiantvhd.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.adapter.FullscreenEpisodeAdapter;
import com.lorrono.baodiantvhd.fragment.VideoPosterFragment;
import com.lorrono.baodiantvhd.json.entity.Episode;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏播放时的选集弹窗：季列表 + 当前季的剧集，点击剧集由海报页播放
 */
public class AnthologyPopupWindow {

    /**
     * 选集按钮所在的界面，弹窗打开和关闭时更新按钮颜色
     */
    public interface AnthologyView {
        void updateAnthologyTextColor();
    }

    /**
     * Package-private so the close and dismiss listeners can reach the window and the view.
     */
    PopupWindow popupWindow;
    AnthologyView anthologyView;
    private VideoPosterFragment posterFragment;
    private EpisodeBarController seasonBar;
    private FullscreenEpisodeAdapter adapter;
    private LoadMoreListView listView;

    public AnthologyPopupWindow(Context context, VideoPosterFragment posterFragment, AnthologyView anthologyView) {
        this.posterFragment = posterFragment;
        this.anthologyView = anthologyView;
        View root = LayoutInflater.from(context).inflate(R.layout.popup_anthology, null);
        seasonBar = new EpisodeBarController(posterFragment, root, true);
        listView = (LoadMoreListView) root.findViewById(R.id.lv_anthology);
        adapter = new FullscreenEpisodeAdapter(posterFragment);
        listView.setAdapter(adapter);
        // the rest of a season comes through the poster's load-more, then refresh shows it
        listView.setOnLoadMoreListener(posterFragment);
        root.findViewById(R.id.btn_anthology_close).setOnClickListener(new AnthologyButtonClickListener(this));

        // Each Episode is one season; titles go to the bar in list order, so bar index i matches
        // episodes.get(i) in refresh.
        ArrayList<Episode> episodes = posterFragment.getEpisodeData();
        if (episodes != null) {
            List<String> seasonNames = new ArrayList<String>();
            for (Episode episode : episodes) {
                seasonNames.add(episode.getTitle());
            }
            seasonBar.setData(seasonNames);
        }
        refresh(posterFragment.getSeasonChoosed());

        // Focusable, with a translucent black background and outside touches enabled, so a touch
        // outside the popup closes it.
        popupWindow = new PopupWindow(root, AppUtils.getScreenWidth() / 3, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xcc000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new AnthologyDismissListener(this));
    }

    public void show(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 显示第 seasonIndex 季的剧集
     */
    public void refresh(int seasonIndex) {
        ArrayList<Episode> episodes = posterFragment.getEpisodeData();
        // No data or an index outside the season list leaves the popup untouched, season highlight
        // included.
        if (episodes == null || seasonIndex < 0 || seasonIndex >= episodes.size()) {
            return;
        }
        seasonBar.setChoose(seasonIndex);
        ArrayList<TomatoVideo> videoList = episodes.get(seasonIndex).getVideoList();
        if (posterFragment.getEpisodeMode() == posterFragment.VIEW_MODE_GRID) {
            // rows of LINE_GRID_SIZE, the last one padded with nulls
            int spanCount = adapter.LINE_GRID_SIZE;
            ArrayList<ArrayList<TomatoVideo>> gridData = new ArrayList<ArrayList<TomatoVideo>>();
            ArrayList<TomatoVideo> row = null;
            for (int i = 0; i < videoList.size(); i++) {
                if (i % spanCount == 0) {
                    row = new ArrayList<TomatoVideo>(spanCount);
                    gridData.add(row);
                }
                row.add(videoList.get(i));
            }
            while (row != null && row.size() < spanCount) {
                row.add(null);
            }
            adapter.setGridData(gridData);
        } else {
            adapter.setVideoData(videoList);
        }
        // Passes true while the season's page number is below its total pages: page 2 of 5 gives
        // true, page 5 of 5 gives false.
        listView.onLoadComplete(episodes.get(seasonIndex).getVideoMeta().getPageNo()
                < episodes.get(seasonIndex).getVideoMeta().getTotalPages());
    }
}
