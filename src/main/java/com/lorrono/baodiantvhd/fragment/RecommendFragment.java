/*
 * Shows the recommended videos for the hosting VideoActivity's current series, loaded page by page
 * from the recommend API. A connectivity receiver is registered in onCreate and removed in
 * onDestroy. The first load runs in onActivityCreated, and further pages come from onLoadMore.
 * Each request is sent with a RecommendCallback, and parseRecommendResult maps a response onto the
 * list, the no-data text or the failure view. serieId and reloadNeeded together decide whether a
 * refresh can be skipped: showLoadFail sets reloadNeeded and hideLoadFail clears it.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.adapter.RecommendVideoAdapter;
import com.lorrono.baodiantvhd.listener.PageChangeListener;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.Logger;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.view.LoadMoreListView;

import java.util.ArrayList;

/**
 * 功能：推荐视频列表
 */

public class RecommendFragment extends Fragment implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener{

    private final String TAG = "RecommendFragment";
    private VideoActivity activity;
    /**
     * Page number of the last request: 1 after a refresh, incremented by each load-more.
     */
    private int page = 1;
    private int pageSize = 10;
    private ListView listView;
    private RecommendVideoAdapter adapter;
    private View chatRoomSwitch;
    private TextView noDataText;
    /**
     * Series id of the last request, compared with the activity's current id so that repeat
     * refreshes can be skipped.
     */
    private int serieId;
    private View loadingView;
    View loadFailView;
    /**
     * Starts true so the first refresh loads even when the activity's series id equals the initial
     * serieId of 0.
     */
    boolean reloadNeeded = true;
    boolean destroyed =false;

    private PageChangeListener pageChangeListener;
    public void setOnPageChangeListener(final PageChangeListener pageChangeListener) {
        this.pageChangeListener =  pageChangeListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a VideoActivity, or this cast throws ClassCastException. Every request
        // takes its series id from this activity.
        activity = (VideoActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context, so it outlives the view and must be unregistered
        // in onDestroy with that same context.
        ApplicationContext.mContext.registerReceiver(networkReceiver,filter);
    }

    /**
     * Field initialisers run at construction, before onCreate, so the receiver already exists when
     * it is registered.
     */
    private BroadcastReceiver networkReceiver = new  RecommendNetworkReceiver(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            activity = (VideoActivity) getActivity();
        }
        // Passing true makes this a refresh that starts at page 1. bindViews has already run in
        // onViewCreated, so the views this uses are set.
        loadRecommendData( true );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed =true;
        ApplicationContext.mContext.unregisterReceiver(networkReceiver);
    }

    /**
     * 初始化View控件
     */
    private void bindViews(View view) {
        listView = (ListView)view.findViewById(R.id.lv_recommend);
        chatRoomSwitch = view.findViewById(R.id.layout_chat_room_switch);
        noDataText = (TextView) view.findViewById(R.id.tv_no_data);
        loadingView = view.findViewById(R.id.view_loading);
        loadFailView = view.findViewById(R.id.view_load_fail);
        loadingView.setOnTouchListener(touchListener);
        loadFailView.setOnTouchListener(touchListener);


        adapter = new RecommendVideoAdapter(this);
        listView.setAdapter(adapter);

        chatRoomSwitch.setOnClickListener(this);
        loadFailView.setOnClickListener(this);
    }

    private View.OnTouchListener touchListener = new RecommendTouchListener(this);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == chatRoomSwitch.getId()) {
            if(pageChangeListener != null){
                // Passes index 1 to the listener, and nothing happens if no listener was set.
                pageChangeListener.onPageChange(1);
            }
        }

    }

    @Override
    public void onLoadMore() {
            // Requests the next page of the current series.
            loadRecommendData( false );
    }

    /**
     * 加载推荐数据
     *
     * @param refresh 是否是刷新操作
     */
    public void loadRecommendData(boolean refresh) {
        Logger.e("LOAD_DATA_TAG", "loadRecommendData()"+refresh+"-------------------------");
        // With no network the failure view is shown, which also sets reloadNeeded so the next
        // refresh is not skipped.
        if(!AppUtils.isNetworkAvailable()){
            showLoadFail();
            return;
        }
        if (refresh) {
            // Example: after series 5 is requested without a failure, a refresh for series 5
            // returns here. After a switch to series 7, or after any failure, the refresh reloads.
            if (activity.getSerieId() == serieId && !reloadNeeded) {
                Logger.e("LOAD_DATA_TAG", "loadRecommendData()---------推荐视频已加载完成----------------------------------");
                return;
            }
            showLoading();
            hideLoadFail();
            noDataText.setVisibility(View.GONE);
            page = 1;

        } else {
            // Load-more advances the page before sending, so from page 1 the request asks for page
            // 2.
            page++;
        }
        // Recorded when the request is sent, so the skip check above compares against the last
        // requested series.
        serieId = activity.getSerieId();
        AsyncHttpClient.getInstance().doGet(ApiUrls.getRecommendUrl(serieId, pageSize, page),new RecommendCallback(this));

    }

    void parseRecommendResult(String response){
        ArrayList<Serie> list = JsonParser.parseRecommendJson(response);
        // Only a first-page response changes the views. A null list shows the failure view, an
        // empty list shows the no-data text, and any other list goes to the adapter.
        if (page == 1) {
            if (list == null) {
                showLoadFail();
            } else if (list.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                hideLoadFail();
            } else {
                adapter.setData(list);
            }
        }
    }

    /**
     * 显示加载失败页面
     */
    final void showLoadFail() {
        // Marks that the next refresh must reload, and hides the loading and no-data views so that
        // only the failure view shows.
        reloadNeeded = true;
        loadFailView.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        hideLoading();
    }

    /**
     * 隐藏加载失败页面
     */
    private void hideLoadFail(){
        // Clearing the flag lets a repeat refresh for the same series be skipped.
        reloadNeeded = false;
        loadFailView.setVisibility(View.GONE);
    }

    /**
     * 显示本页面正在加载中
     */

    public void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载中页面
     */
    final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }


}
