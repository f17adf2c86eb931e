/*
 * Shows a full-screen popup listing categories, with a content box placed above an anchor view and
 * a background view behind it, both animated in by scaling and fading. show builds a fresh
 * PopupWindow each time, positions the box from the anchor's screen location, then loads
 * categories either over the network through CategoryListCallback or, offline, from the cached
 * categoryinfo.json; both paths end in showCategories. dismiss and a background touch play an exit
 * animation and attach an animation listener, and CategoryDismissListener clears popup once the
 * window closes.
 */
package com.lorrono.baodiantvhd.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.adapter.CategoryTabAdapter;
import com.lorrono.baodiantvhd.fragment.MainFragment;
import com.lorrono.baodiantvhd.json.entity.Category;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.FileUtils;

import java.util.ArrayList;

/**
 * 更多分类的弹窗
 */
public class CategoryMorePopup {

    /**
     * Null whenever no window is open; show and dismiss test it, and CategoryDismissListener
     * resets it.
     */
    PopupWindow popup;

    Activity activity;
    private MainFragment fragment;
    View anchor;
    View background;
    RelativeLayout popupContainer;
    private CategoryTabAdapter categoryAdapter;
    private LinearLayout loadLayout;
    private TextView tipView;

    public CategoryMorePopup(Activity activity, MainFragment fragment, View anchor) {
        super();
        this.activity = activity;
        this.fragment = fragment;
        this.anchor = anchor;
    }

    public void show() {
        // Any window still open is dismissed first, so two popups never stack.
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_category_more, null);
        popupContainer = (RelativeLayout) view.findViewById(R.id.category_popup_rl);
        background = view.findViewById(R.id.category_popup_background);
        ListView categoryList = (ListView) view.findViewById(R.id.category_list);
        loadLayout = (LinearLayout) view.findViewById(R.id.load_layout);
        tipView = (TextView) view.findViewById(R.id.tip_no_data);

        // Full-screen and focusable, so the content box is positioned by hand below and touches
        // around it land on the background view.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setOutsideTouchable(true);

        categoryAdapter = new CategoryTabAdapter(activity, fragment, this);
        categoryList.setAdapter(categoryAdapter);

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.category_more_popup_anim);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Centres the 270dp box on the anchor: with 270dp as 540px, an anchor at x=400 that is
        // 100px wide gives 400 - 270 + 50 = 180.
        popupContainer.setX(location[0] - AppUtils.dip2px(270f) / 2 + anchor.getWidth() / 2);
        // Lifts the box 300dp plus the anchor's height above the anchor's top edge.
        popupContainer.setY(location[1] - AppUtils.dip2px(300f) - anchor.getHeight());
        popupContainer.setOnTouchListener(new PassThroughTouchListener(this));
        background.setOnTouchListener(new CategoryOutsideTouchListener(this, location));
        popup.setOnDismissListener(new CategoryDismissListener(this));

        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - AppUtils.dip2px(270f) / 2
                + anchor.getWidth() / 2, location[1] - AppUtils.dip2px(250f));

        // Runs after the views exist, because showCategories writes into loadLayout, tipView and
        // the adapter.
        loadCategories(true);

        // Pivot values are the anchor's horizontal centre and top edge, in screen pixels.
        Animation scaleAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, location[0]
                + anchor.getWidth() / 2, location[1]);
        scaleAnim.setDuration(100);

        Animation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setInterpolator(activity, android.R.anim.decelerate_interpolator);
        alphaAnim.setDuration(100);
        // false means each child keeps its own interpolator, so the fade decelerates while the
        // scale keeps its own.
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(alphaAnim);

        popupContainer.startAnimation(animSet);
        background.setVisibility(View.VISIBLE);
        // The same alpha instance fades both the box and the background.
        background.startAnimation(alphaAnim);
    }

    public void dismiss() {
        // Does nothing when no window is open.
        if (popup != null) {
            int location[] = new int[2];
            anchor.getLocationOnScreen(location);

            Animation scaleAnim = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
                    location[0] + anchor.getWidth() / 2, location[1]);
            scaleAnim.setDuration(100);

            Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            alphaAnim.setInterpolator(activity, android.R.anim.accelerate_interpolator);
            alphaAnim.setDuration(100);


            AnimationSet animSet = new AnimationSet(false);
            animSet.addAnimation(scaleAnim);
            animSet.addAnimation(alphaAnim);

            popupContainer.startAnimation(animSet);
            background.setVisibility(View.INVISIBLE);
            Animation backgroundAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
            backgroundAlphaAnim.setInterpolator(activity, android.R.anim.accelerate_interpolator);
            backgroundAlphaAnim.setDuration(100);
            background.startAnimation(backgroundAlphaAnim);

            // What happens when the exit animation ends is decided by
            // CategoryDismissAnimationListener.
            animSet.setAnimationListener(new CategoryDismissAnimationListener(this));
        }
    }

    /**
     * 获取分类列表，无网络时读取本地缓存
     */
    private void loadCategories(boolean start) {
        // Offline, whatever the cache file holds is passed straight to showCategories.
        if (!AppUtils.isNetworkAvailable()) {
            showCategories(FileUtils.getFileContent(FileUtils.getJsonCacheDire(),
                    "categoryinfo.json"));
        } else {
            AsyncHttpClient.getInstance().doGet(ApiUrls.getCategoryUrl(),
                    new CategoryListCallback(this));
        }
    }

    /**
     * Both the network and cache paths end here, and show must already have created the views. The
     * loading view is always hidden. A null parse result shows the load-failed tip, an empty list
     * shows the no-data tip, and otherwise the adapter receives the items.
     */
    void showCategories(final String result) {
        ArrayList<Category> infos = JsonParser.parseCategoryJson(result);
        loadLayout.setVisibility(View.GONE);
        if (infos == null) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("加载失败，请检查网络");
        } else if (infos.size() == 0) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("暂无数据");
        } else {
            tipView.setVisibility(View.GONE);
            categoryAdapter.setInfos(infos);
        }
    }





}
