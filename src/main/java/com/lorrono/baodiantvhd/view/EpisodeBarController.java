/*
 * Drives the episode bar on a detail screen. It wires the download and share buttons to the
 * fragment's EpisodeActionCallback, and fills a row with one TextView per season whose taps report
 * that index to SeasonChangeListener. The selected season, held in choose, is drawn red and the
 * others white or black depending on the theme. setData rebuilds the whole row from a list, while
 * setChoose only recolours the rows already there.
 */
package com.lorrono.baodiantvhd.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;

import java.util.List;

/**
 * 剧集信息的按钮点击事件
 */
public class EpisodeBarController implements View.OnClickListener {

    public interface EpisodeActionCallback {
        void showDownloadWindow();
        void showSharePopupWindow();
    }

    private SeasonChangeListener seasonListener;
    private EpisodeActionCallback actionCallback;
    private Context context;
    private View rootView;
    /**
     * Index of the highlighted season; it starts at 0 and changes only through setChoose, never by
     * a tap.
     */
    private int choose = 0;
    private boolean darkTheme = false;
    private LinearLayout downloadButton;
    private LinearLayout shareButton;
    // 显示每一季的父布局
    private LinearLayout seasonListLayout;
    // 每一季显示方式的子布局的布局参数
    private LinearLayout.LayoutParams itemLayoutParams;

    // 传入包含剧集操作按钮和季列表的根布局，fragment 负责处理按钮和季切换的回调
    public EpisodeBarController(Fragment fragment, View root, boolean darkTheme) {
        super();
        this.context = fragment.getContext();
        // The fragment must implement both SeasonChangeListener and EpisodeActionCallback, or
        // these casts throw ClassCastException.
        this.seasonListener = (SeasonChangeListener) fragment;
        this.actionCallback = (EpisodeActionCallback) fragment;
        this.rootView = root;
        this.darkTheme = darkTheme;
        init();
    }

    // 初始化按钮点击事件处理以及剧集季显示的布局参数
    public void init() {
        downloadButton = (LinearLayout) rootView.findViewById(R.id.ll_episode_download);
        shareButton = (LinearLayout) rootView.findViewById(R.id.ll_episode_share);
        seasonListLayout = (LinearLayout) rootView.findViewById(R.id.layout_season_list);
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Left margin of 16 raw pixels, not dp; this one params object is shared by every season
        // view.
        itemLayoutParams.setMargins(16, 0, 0, 0);

        // Either button may be missing from the layout, so each method that touches them checks
        // for null first.
        if (downloadButton != null)
            downloadButton.setOnClickListener(this);
        if (shareButton != null)
            shareButton.setOnClickListener(this);

    }

    public void setData(List<String> seasons) {

        // A null or empty list returns early and leaves the existing season views as they are.
        if (seasons == null || seasons.isEmpty()) {
            return;
        }
        // Old season views are removed so that child indexes line up with list indexes, which
        // setChoose relies on.
        seasonListLayout.removeAllViews();
        // 用于循环每一季生成一个TextView对象
        TextView itemView;
        int index = 0;
        for (String season : seasons) {
            itemView = new TextView(context);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            itemView.setText(season);
            itemView.setPadding(0, 10, 0, 10);
            itemView.setLayoutParams(itemLayoutParams);

            // 当前选中的季显示为红色，只有一季时不标红
            if (index == choose && seasons.size() > 1) {
                itemView.setTextColor(Color.RED);
            } else {
                itemView.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
            }
            // 只有一季时改为“剧集列表：”
            if (seasons.size() == 1) {
                itemView.setText("剧集列表：");
            }


            // 每一季单独的点击事件处理对象
            SeasonClickListener episodeSeasonClick = new SeasonClickListener(index);

            // Each listener holds its own index; for example, the third season reports 2.
            itemView.setOnClickListener(episodeSeasonClick);
            itemView.setBackgroundColor(Color.TRANSPARENT);
            seasonListLayout.addView(itemView);
            ++index;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; clicks from any other view are ignored.
        if (v == downloadButton) {
            actionCallback.showDownloadWindow();
        } else if (v == shareButton) {
            actionCallback.showSharePopupWindow();
        }
    }

    /**
     * 当前选中的季
     */
    public int getChoose() {
        return choose;
    }

    /**
     * 设置当前选中的剧季，即改变它是红色
     */
    public void setChoose(int choose) {
        // Setting the index that is already chosen returns without recolouring. An index past the
        // last row leaves every row plain.
        if (this.choose != choose) {
            this.choose = choose;
            if (seasonListLayout.getChildCount() > 0) {
                int count = seasonListLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    // The cast holds because setData only ever adds TextViews to this layout.
                    TextView itemView = (TextView) seasonListLayout.getChildAt(i);
                    if (i == this.choose) {
                        itemView.setTextColor(Color.RED);
                    } else {
                        itemView.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
                    }
                }
            }
        }
    }

    /**
     * 隐藏下载按钮
     */
    public void hideDownloadButton() {
        if (downloadButton != null)
            downloadButton.setVisibility(View.GONE);
    }

    /**
     * 打开下载按钮的事件捕捉
     */
    public void enableDownloadButton() {
        if (downloadButton != null)
            downloadButton.setEnabled(true);
    }

    /**
     * 关闭下载按钮的事件捕捉
     */
    public void disableDownloadButton() {
        if (downloadButton != null)
            downloadButton.setEnabled(false);
    }

    /**
     * 隐藏分享按钮
     */
    public void hideShareButton() {
        if (shareButton != null)
            shareButton.setVisibility(View.GONE);

    }

    /**
     * 打开分享按钮的事件捕捉
     */
    public void enableShareButton() {
        if (shareButton != null)
            shareButton.setEnabled(true);

    }

    /**
     * 关闭分享按钮的事件捕捉
     */
    public void disableShareButton() {
        if (shareButton != null)
            shareButton.setEnabled(false);
    }


    /**
     * Reports its position to the fragment but leaves choose unchanged, so the highlight moves
     * only when setChoose is called.
     */
    class SeasonClickListener implements View.OnClickListener {

        int position;

        public SeasonClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (seasonListener != null) {
                seasonListener.onSeasonChange(position);
            }
        }
    }

    public interface SeasonChangeListener {
        void onSeasonChange(int position);
    }

}
