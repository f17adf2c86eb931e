/*
 * Shows a focusable popup, a third of the screen wide and full height, holding a WebView where the
 * signed-in user applies to manage a series' chat room. The constructor inflates the layout, then
 * initView sizes the window and binds the back button, and initData builds a signed request URL
 * and sends a GET. ApplyManagerCallback loads that same URL into the WebView only after the
 * request succeeds. When no user is signed in, no request is made.
 */
package com.lorrono.baodiantvhd.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 申请管理员的弹窗
 */
public class ApplyManagerPopup extends PopupWindow {

    /**
     * Sent as client_id, both inside the signed string and as a query parameter.
     */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    /**
     * Appended to the end of the signed string but never sent in the URL.
     */
    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    private Context context;
    private View rootView;
    ImageView backButton;
    /**
     * Package-visible so ApplyManagerCallback can load the URL into it.
     */
    WebView webView;
    //申请管理员的剧集id
    private int seriesId;
    //申请管理员所用的id，也用于拼接申请地址
    private int contentId;


    public ApplyManagerPopup(Context context, int seriesId, int contentId) {
        this.context = context;
        this.seriesId = seriesId;
        this.contentId = contentId;
        rootView = LayoutInflater.from(context).inflate(R.layout.pw_apply_manager, null);
        initView();
    }

    private void initView() {
        setContentView(rootView);
        //宽度占屏幕宽度的1/3
        setWidth(context.getResources().getDisplayMetrics().widthPixels * 1 / 3);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        // A background drawable is set so the window handles outside touches and the back key.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.pop_up_danmu_setting_anim);
        bindViews();
        initData();

    }

    private void bindViews() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        backButton.setOnClickListener(new ApplyManagerCloseListener(this));
    }

    public void initData() {
        // Without a signed-in user nothing is requested and the WebView stays blank.
        if (ApplicationContext.user != null){
            // Seconds since the epoch; the same value goes into the signature and the timestamp
            // parameter, so the two always agree.
            String timestamp = (System.currentTimeMillis() / 1000) + "";
            // Pairs are written as key=value with no separators, in alphabetical key order, then
            // the secret; for example, contentId 5 and seriesId 9 contribute "id=5series_id=9".
            String signString = "access_token=" + ApplicationContext.user.getAccessToken() + "client_id=" +
                    CLIENT_ID + "id=" + contentId + "series_id=" + seriesId + "timestamp=" + timestamp + "user_id=" + ApplicationContext.user.getUserId() +
                    SIGN_SECRET;
            String encodedSignString = "";
            try {
                // The URL-encoded form, not the raw string, is what gets hashed into the sign.
                encodedSignString = URLEncoder.encode(signString,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String sign = AppUtils.get32MD5(encodedSignString);
            // The query carries every signed value except the secret, plus the resulting sign.
            String url = ApiUrls.getChatroomApplyAdminUrl(contentId) + "?series_id=" + seriesId + "&user_id=" + ApplicationContext.user.getUserId() + "&access_token=" + ApplicationContext.user.getAccessToken() + "&client_id=" + CLIENT_ID +
                    "&id=" + contentId + "&timestamp=" + timestamp + "&sign=" + sign;
            webView.getSettings().setJavaScriptEnabled(true);
            // The URL is handed to the callback so the page is loaded only once this request has
            // succeeded.
            AsyncHttpClient.getInstance().doGet(url, new ApplyManagerCallback(this, url));

        }
    }


}
