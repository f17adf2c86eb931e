/*
 * Shows the series of one category type as a paged list with pull-to-refresh. onCreateView
 * inflates and sets up the view only once; after that it returns the same rootView, detached from
 * any old parent, so the list and the pages already loaded survive the view being recreated.
 * loadPage requests a page for categoryId and categoryTypeId and gives CategoryTypeDataCallback
 * this fragment. The two scroll callbacks decide when to ask for the next page, using page,
 * canLoadMore, lastTotalCount and the total page count held by the adapter's first item.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.adapter.SeriesGridAdapter;
import com.lorrono.baodiantvhd.json.entity.Constant;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncDataLoader;
import com.lorrono.baodiantvhd.util.AppUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * 分类类型的fragment
 */
public class CategoryTypeFragment extends Fragment implements AbsListView.OnScrollListener {

    private FragmentActivity activity;
    private View rootView;
    private AsyncDataLoader dataLoader;
    AnimationDrawable loadingAnimation;
    LinearLayout loadLayout;
    ListView listView;
    SeriesGridAdapter seriesAdapter;
    int categoryId;
    /**
     * Page number of the latest request, starting at 1; loadPage resets or increments it before
     * sending.
     */
    int page = 1;
    PtrClassicFrameLayout ptrFrame;
    TextView noDataView;
    private String categoryName;
    private String categoryTypeName;
    private int categoryTypeId;
    private int lastVisibleIndex = 0;
    /**
     * True means a request has been made and the list has not yet grown by two or more rows past
     * lastTotalCount; false means reaching the end of the list may trigger the next page.
     */
    private boolean canLoadMore = true;
    boolean loadFailed = false;
    /**
     * Row count recorded when canLoadMore was last cleared; a clearing load resets it to 0.
     */
    private int lastTotalCount = 0;

    public static CategoryTypeFragment newInstance(int categoryId, String categoryName, int categoryTypeId, String categoryTypeName) {
        Bundle args = new Bundle();
        CategoryTypeFragment fragment = new CategoryTypeFragment();
        args.putInt("categoryId", categoryId);
        args.putInt("categoryTypeId", categoryTypeId);
        args.putString("categoryName", categoryName);
        args.putString("categoryTypeName", categoryTypeName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getArguments().getInt("categoryId");
        categoryTypeId = getArguments().getInt("categoryTypeId");
        categoryName = getArguments().getString("categoryName");
        categoryTypeName = getArguments().getString("categoryTypeName");
        // One loader per fragment instance, created before the view so that loadPage can use it.
        dataLoader = new AsyncDataLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView keeps the adapter and the loaded rows; it must be removed from its
        // former parent because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category_type, container, false);
            initViews();
            loadPage(true, categoryId);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
    }

    private void initViews() {
        loadLayout = (LinearLayout) rootView.findViewById(R.id.load_layout);
        ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.fragment_ptr_home_ptr_frame);

        listView = (ListView) rootView.findViewById(R.id.category_detail_list);
        listView.setOnScrollListener(this);
        // The adapter is given activity, which onAttach has already set before onCreateView runs.
        seriesAdapter = new SeriesGridAdapter(activity, listView);
        seriesAdapter.setCategoryName(categoryName);
        seriesAdapter.setCategoryTypeName(categoryTypeName);
        listView.setAdapter(seriesAdapter);

        noDataView = (TextView)rootView.findViewById(R.id.category_type_no_data_tv);
        initPullToRefresh();
    }


    /**
     * 加载数据,页码自加或重置为1
     *
     * @param clear (清空之前的数据重新加载)
     */
    final void loadPage(boolean clear, int categoryId) {
        listView.setVisibility(View.VISIBLE);
        loadFailed = false;
        if (clear) {
            // A clearing load restarts at page 1 and forgets the recorded row count, so onScroll
            // re-arms once the list holds two rows.
            page = 1;
            lastTotalCount = 0;
        } else {
            // Incremented before the request, so page names the page asked for, not the last one
            // received.
            page++;
        }
        dataLoader.loadSearchInfos(ApiUrls.getCategoryDetailUrl(categoryId, categoryTypeId, Constant.pageSize, page),
                new CategoryTypeDataCallback(this));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging trace: once the list reaches, say, 20 rows while canLoadMore is true, 20 >= 0 + 2
        // clears it and records 20. When scrolling shows rows 12 to 17, 12 + 6 = 18 >= 20 - 2, so
        // the next page is requested, and canLoadMore stays true until the list holds at least 22
        // rows.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        if (canLoadMore && totalItemCount >= lastTotalCount + 2) {
            canLoadMore = false;
            lastTotalCount = totalItemCount;
        }
        if (!canLoadMore && firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
            if (seriesAdapter == null) {
                return;
            }
            // More pages remain when no detail info has arrived yet or when the first item's total
            // page count exceeds page; with 3 total pages, page 2 requests page 3 and page 3
            // stops.
            if (seriesAdapter.getCategoryDetailInfo() == null
                    || seriesAdapter.getCategoryDetailInfo().size() <= 0
                    || seriesAdapter.getCategoryDetailInfo().get(0).getTotalPage() > page) {
                canLoadMore = true;
                loadPage(false, categoryId);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts when the last visible position equals the adapter's count and the finger is not
        // dragging; the view tagged footview is then shown with one of two texts.
        if (lastVisibleIndex == seriesAdapter.getCount()
                && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
            View foot = listView.findViewWithTag("footview");
            foot.setVisibility(View.VISIBLE);
            TextView footerText = (TextView) foot.findViewById(R.id.footer_tip_tv);
            if (seriesAdapter.getCategoryDetailInfo() == null
                    || seriesAdapter.getCategoryDetailInfo().size() <= 0
                    || seriesAdapter.getCategoryDetailInfo().get(0).getTotalPage() > page) {
                foot.findViewById(R.id.footer_bar).setVisibility(View.VISIBLE);
                footerText.setText("\u6b63\u5728\u52a0\u8f7d...");
                // Requests only if no load is outstanding or the last one failed, then marks one as
                // outstanding, the same as onScroll.
                if (!canLoadMore || loadFailed) {
                    canLoadMore = true;
                    loadPage(false, categoryId);
                }
            } else {
                // No pages remain, so the progress bar is hidden and the other text is shown.
                foot.findViewById(R.id.footer_bar).setVisibility(View.GONE);
                footerText.setText("\u6ca1\u6709\u66f4\u591a\u4e86");
            }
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
        activity = null;
    }

    private void initPullToRefresh() {
        // Keys the pull-to-refresh header's last-update time to this fragment.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        View header = View.inflate(activity, R.layout.serach_result_header, null);
        ImageView headerImage = (ImageView) header
                .findViewById(R.id.search_header_data);
        ptrFrame.setHeaderView(header);
        // 20 dp of padding above and below the header, converted to pixels.
        header.setPadding(0, AppUtils.dip2px(20.0F), 0, AppUtils.dip2px(20.0F));
        ptrFrame.addPtrUIHandler(new RefreshAnimationHandler(this, headerImage));

        // Pull gestures go to CategoryRefreshHandler, which receives this fragment.
        ptrFrame.setPtrHandler(new CategoryRefreshHandler(this));
    }
}
