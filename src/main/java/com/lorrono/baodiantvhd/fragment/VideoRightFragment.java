/*
 * Hosts the right side of the video player as a ViewPager of three child pages in a fixed order:
 * recommend (0), chat room (1) and download (2). Each page gets this fragment as its page-change
 * listener, so a page can switch the pager through onPageChange. getRoomId and loadRecommendData
 * reach pages 1 and 0 by index. A receiver for the SHOW_OR_HIDE_DOWNLOAD broadcast, which
 * VideoPosterFragment sends, is registered on the app context from onCreate to onDestroy.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.listener.PageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放器的右侧界面，由三个界面切换显示：推荐界面、弹幕聊天室界面、下载界面
 */
public class VideoRightFragment extends Fragment implements PageChangeListener {

    /**
     * The index casts below rely on this order. The list is a fragment field, so it outlives view
     * rebuilds.
     */
    List<Fragment> pages = new ArrayList<Fragment>();
    ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private final String tag = "VideoRightFragment";
    private BroadcastReceiver downloadReceiver = new DownloadToggleReceiver(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorrono.baodiantv.SHOW_OR_HIDE_DOWNLOAD");
        // Registered on the app context rather than the activity, so the unregister in onDestroy
        // must use that same context.
        ApplicationContext.mContext.registerReceiver(downloadReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_right, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The pager must be bound before the pages are set up.
        setupPages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationContext.mContext.unregisterReceiver(downloadReceiver);
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
    }


    private void setupPages() {
        RecommendFragment recommendFragment = new RecommendFragment();
        ChatRoomFragment chatRoomFragment = new ChatRoomFragment();
        VideoDownloadFragment offlineFragment = new VideoDownloadFragment();

        // A rebuilt view keeps the pages the fragment already has, which its pager finds again.
        if (pages.isEmpty()) {
            pages.add(recommendFragment);
            pages.add(chatRoomFragment);
            pages.add(offlineFragment);
        }

        ((RecommendFragment)pages.get(0)).setOnPageChangeListener(this);
        ((ChatRoomFragment)pages.get(1)).setOnPageChangeListener(this);
        ((VideoDownloadFragment)pages.get(2)).setOnPageChangeListener(this);

        // The child fragment manager makes the pages children of this fragment.
        pagerAdapter = new RightPagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onPageChange(int index) {
        // index is a pager position: 0 recommend, 1 chat room, 2 download.
        viewPager.setCurrentItem(index);
    }

    public int getRoomId() {
        // Only works once setupPages has filled the list.
        return ((ChatRoomFragment) pages.get(1)).getRoomId();
    }

    public void loadRecommendData(boolean refresh) {
        ((RecommendFragment) pages.get(0)).loadRecommendData(refresh);

    }
}
