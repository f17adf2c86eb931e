/*
 * Lists the users the logged-in user follows, with a back button that finishes the screen.
 * onCreate builds the list, then loadMyFollow shows the no-data tip when no one is logged in or
 * there is no network. Only the not-logged-in case adds a toast. Otherwise it requests the follow
 * list for the user's id without the cache and passes the response to MyFollowCallback.
 */
package com.lorrono.baodiantvhd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.adapter.FollowUserAdapter;
import com.lorrono.baodiantvhd.json.entity.User;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.util.AppUtils;

import java.util.ArrayList;

public class MyFollowActivity extends Activity implements View.OnClickListener {

    ArrayList<User> users = new ArrayList<User>();

    FollowUserAdapter adapter;

    TextView noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);

        initViews();

        loadMyFollow();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        noDataView = (TextView)findViewById(R.id.tip_no_data);
        ListView listView = (ListView)findViewById(R.id.my_follow_list);

        adapter = new FollowUserAdapter();

        listView.setAdapter(adapter);
    }

    private void loadMyFollow() {
        if (ApplicationContext.user == null) {
            noDataView.setText("暂无数据");
            noDataView.setVisibility(View.VISIBLE);
            AppUtils.showToastFromThreeBottom("尚未登录，请登录后重试！");
        } else if (!AppUtils.isNetworkAvailable()) {
            noDataView.setText("暂无数据");
            noDataView.setVisibility(View.VISIBLE);
        } else {
            AsyncHttpClient.getInstance().doGetWithNoCache(ApiUrls.getMyFollowUrl(ApplicationContext.user.getUserId()), new MyFollowCallback(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
