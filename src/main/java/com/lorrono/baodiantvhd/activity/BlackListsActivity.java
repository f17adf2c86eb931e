/*
 * Shows the logged-in user's blacklist in a list, with a back button that finishes the screen.
 * onCreate builds the views, then loadBlackList either shows the no-data tip or sends a signed GET
 * request. The request is answered in BlackListsCallback, which receives this activity. With no
 * user, a toast also asks the user to log in. With no network, only the tip is shown.
 */
package com.lorrono.baodiantvhd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.adapter.UserBlacklistAdapter;
import com.lorrono.baodiantvhd.json.entity.User;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lidroid.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class BlackListsActivity extends Activity implements View.OnClickListener {

    ArrayList<User> users = new ArrayList<User>();

    UserBlacklistAdapter adapter;

    TextView noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklists);

        initViews();

        loadBlackList();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        ListView blackList = (ListView)findViewById(R.id.blackList);

        noDataView = (TextView)findViewById(R.id.tip_no_data);

        adapter = new UserBlacklistAdapter();

        blackList.setAdapter(adapter);
    }


    private void loadBlackList() {
        if (ApplicationContext.user == null) {
            noDataView.setText("暂无数据");
            noDataView.setVisibility(View.VISIBLE);
            AppUtils.showToastFromThreeBottom("尚未登录，请登录后重试！");
        } else if (!AppUtils.isNetworkAvailable()) {
            noDataView.setText("暂无数据");
            noDataView.setVisibility(View.VISIBLE);
        } else {
            // Seconds since the epoch as text: for example 12345678 ms becomes "12345".
            String timestamp = (System.currentTimeMillis() / 1000) + "";
            String accessToken = ApplicationContext.user.getAccessToken();
            String userId = ApplicationContext.user.getUserId();
            // The signature input joins key=value pairs with no separators, in alphabetical key
            // order, and appends the client secret; the same timestamp must also go into the
            // request, or the signature will not match it.
            String signString = "access_token=" + accessToken
                    + "client_id=" + "YOUR_CLIENT_ID"
                    + "timestamp=" + timestamp
                    + "user_id=" + userId
                    + "YOUR_CLIENT_SECRET";

            String encodedSignString = "";
            try {
                // UTF-8 is always supported by Java, so this catch does not fire in practice.
                encodedSignString = URLEncoder.encode(signString, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The URL-encoded string is hashed with get32MD5, and that hash is the sign value the
            // server receives.
            String sign = AppUtils.get32MD5(encodedSignString);
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", userId);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("client_id", "YOUR_CLIENT_ID");
            params.addBodyParameter("access_token", accessToken);
            params.addBodyParameter("sign", sign);

            // The query string carries the same five values as params, including the sign computed
            // above.
            String url = ApiUrls.getBlackListsUrl() + "?user_id=" + userId
                    + "&timestamp=" + timestamp
                    + "&client_id=" + "YOUR_CLIENT_ID"
                    + "&access_token=" + accessToken
                    + "&sign=" + sign;

            // The call is made without the cache.
            AsyncHttpClient.getInstance().doGetWithNoCache(url, new BlackListsCallback(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
