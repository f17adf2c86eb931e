/*
 * Shows one category as a row of tabs over a ViewPager, with one CategoryTypeFragment page per
 * entry of the shared ApplicationContext.categoryTypeList. onCreateView inflates and styles the
 * views, then builds the pages at once when that list already has entries; otherwise it starts an
 * asynchronous request for the type list and hands this fragment to its CategoryListCallback.
 * loadCategoryDetailData depends on initViews having found viewPager and tabStrip first. onClick
 * handles the search text and the history button, using the activity reference held from onAttach
 * until onDetach.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.adapter.CategoryPagerAdapter;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.view.PagerSlidingTabStrip;
import com.lorrono.baodiantvhd.view.WatchHistoryPopup;

import java.util.ArrayList;

/**
 * 单个分类详情页
 */
public class CategoryDetailFragment extends Fragment implements View.OnClickListener {

    private FragmentActivity activity;
    private View rootView;
    /**
     * Package-private; filled from the arguments in onCreate and returned by getCategoryId.
     */
    int categoryId;
    private String categoryName;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ImageView historyButton;

    /**
     * The values travel in the arguments Bundle, so the framework restores them when it recreates
     * the fragment; the keys must match the ones read in onCreate.
     */
    public static CategoryDetailFragment newInstance(int categoryId, String categoryName) {
        Bundle args = new Bundle();
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        args.putInt("categoryId", categoryId);
        args.putString("categoryName", categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for onClick and cleared again in onDetach.
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was created through newInstance; one built with the bare
        // constructor has no arguments, and getArguments() returns null here.
        categoryId = getArguments().getInt("categoryId");
        categoryName = getArguments().getString("categoryName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_detail, container, false);
        initViews();
        // An empty shared type list leads to a request for it rather than a pager with zero pages;
        // a non-empty list is reused without any request.
        if (ApplicationContext.categoryTypeList.size() != 0) {
            loadCategoryDetailData(categoryId);
        } else {
            loadCategoryTypes();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Second chance to get the host if activity is still null at this point.
        if (activity == null) {
            activity = getActivity();
        }
    }

    private void loadCategoryTypes() {
        // Asynchronous GET of the category type list; the callback receives this fragment.
        AsyncHttpClient.getInstance().doGet(ApiUrls.getCategoryTypeUrl(), new CategoryListCallback(this));
    }


    private void initViews() {
        final TextView searchText = (TextView) rootView.findViewById(R.id.top_search_text);
        searchText.setOnClickListener(this);

        historyButton = (ImageView) rootView.findViewById(R.id.top_history);
        historyButton.setOnClickListener(this);

        viewPager = (ViewPager)rootView.findViewById(R.id.category_viewpager);
        tabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.category_tabs);
        tabStrip.setBackgroundColor(Color.WHITE);
        tabStrip.setSelectedTabBackground(R.drawable.category_type_tab_backgroud_selector);
        // With a zero-height indicator, the selected tab is marked only by the selector background
        // and the selected text color.
        tabStrip.setIndicatorHeight(0);
        tabStrip.setDividerColor(Color.WHITE);
        tabStrip.setTextColor(Color.parseColor("#ff777f"));
        tabStrip.setSelectedTextColor(Color.parseColor("#ffffff"));
        tabStrip.setUnderlineColor(Color.parseColor("#dfdfdf"));
        tabStrip.setUnderlineHeight(1);
        tabStrip.setShouldExpand(false);
    }

    /**
     * Builds one page per type, in list order, each given this category's id and name plus that
     * type's id and text; for example, three types give three pages and three tabs. The pages sit
     * in the child fragment manager, so they are nested under this fragment, and viewPager and
     * tabStrip must already be set by initViews.
     */
    public void loadCategoryDetailData(int categoryId) {
        ArrayList<Fragment> categoryTypeFragments = new ArrayList<>();
        for (int i = 0; i < ApplicationContext.categoryTypeList.size(); i++) {
            categoryTypeFragments.add(CategoryTypeFragment.newInstance(categoryId, categoryName, ApplicationContext.categoryTypeList.get(i).getId(), ApplicationContext.categoryTypeList.get(i).getContent()));
        }
        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categoryTypeFragments);
        viewPager.setAdapter(pagerAdapter);
        // Bound only after the pager has its adapter.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_search_text:
                // Opens search only when the fragment currently in R.id.content is not a
                // SearchFragment; the new one replaces the contents of R.id.real_first_content and
                // goes on the back stack, so Back returns to the previous screen.
                Fragment fragment = activity
                        .getSupportFragmentManager().findFragmentById(
                                R.id.content);
                // 已经是搜索界面
                if (fragment == null || !(fragment instanceof SearchFragment)) {
                    SearchFragment searchFragment = new SearchFragment();
                    FragmentTransaction transaction = activity
                            .getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.real_first_content, searchFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                break;
            case R.id.top_history:
                // The popup is anchored to the history button.
                new WatchHistoryPopup(activity, historyButton).show();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so it is not held after the fragment leaves that activity.
        activity = null;
    }
}
