/*
 * Hosts a chat page and an online-users page in a ViewPager under two text tabs, plus a close
 * button. onViewCreated runs initViews before initPages, because initPages sets the adapter on the
 * pager that initViews finds. Tab clicks recolor the tabs and move the pager, and swipes go to a
 * ChatRoomPageChangeListener that is given this fragment. A close click reports 0 to the
 * PageChangeListener, which must have been set through setOnPageChangeListener before then.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.listener.PageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomFragment extends Fragment implements View.OnClickListener {

    /**
     * The cast requires the host to be a VideoActivity; any other host throws ClassCastException
     * in onAttach.
     */
    private VideoActivity activity;
    private ViewPager viewPager;
    private TextView closeButton;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Tabs and pages are both ordered chat first, then online, matching chatTabIndex and
     * onlineTabIndex.
     */
    List<TextView> tabViews = new ArrayList<>();
    List<Fragment> pages = new ArrayList<>();

    private String normalColor = "#000000";
    String selectedColor = "#ff3950";

    private PageChangeListener pageListener;
    private final String tag = "ChatRoomFragment";

    private final int chatTabIndex = 0;
    private final int onlineTabIndex = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (VideoActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_room, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initPages();
    }

    private void initViews(View view) {
        viewPager = (ViewPager)view.findViewById(R.id.id_viewpager);
        TextView chatTab = (TextView)view.findViewById(R.id.tv_tab_chat);
        TextView onlineTab = (TextView)view.findViewById(R.id.tv_tab_online);
        closeButton = (TextView)view.findViewById(R.id.btn_close);

        tabViews.add(chatTab);
        tabViews.add(onlineTab);

        chatTab.setOnClickListener(this);
        onlineTab.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void initPages() {
        ChatFragment chatFragment = new ChatFragment();
        OnlineUsersFragment onlineUsersFragment = new OnlineUsersFragment();
        pages.add(chatFragment);
        pages.add(onlineUsersFragment);

        // The pages are managed by this fragment's child manager, apart from the outer pager's.
        pagerAdapter = new ChatRoomPagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * A field initializer, so it already exists when initViews registers it on the pager.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ChatRoomPageChangeListener(this);

    @Override
    public void onClick(View v) {
        // Every click other than the close button is treated as a tab click; ids other than the
        // two tabs only reset the colors.
        if (v.getId() == closeButton.getId()) {
            pageListener.onPageChange(0);
        } else {
            onTabClicked(v);
        }
    }

    private void onTabClicked(View view) {
        // All tabs go back to normalColor before one is highlighted, so at most one shows
        // selectedColor.
        resetTabColors();
        switch (view.getId()) {
            case R.id.tv_tab_chat:
                tabViews.get(chatTabIndex).setTextColor(Color.parseColor(selectedColor));
                viewPager.setCurrentItem(chatTabIndex, true);
                break;
            case R.id.tv_tab_online:
                tabViews.get(onlineTabIndex).setTextColor(Color.parseColor(selectedColor));
                viewPager.setCurrentItem(onlineTabIndex, true);
                break;
        }
    }

    final void resetTabColors() {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(Color.parseColor(normalColor));
        }
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageListener = listener;
    }

    public int getRoomId() {
        // Relies on the chat page being first in pages; before initPages has run the list is
        // empty, and get(0) throws IndexOutOfBoundsException.
        ChatFragment chatFragment = (ChatFragment)pages.get(0);
        return chatFragment.getChatRoomId();
    }
}
