/*
 * Turns a JSON configuration string into typed settings. The constructor reads every key with
 * strict getters, one after another. The first missing or mistyped key throws a JSONException,
 * which is printed and ends parsing: fields read before it keep their values, and later ones stay
 * at their defaults. A null or empty message skips parsing entirely. After construction the object
 * is only a holder with getters and setters.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UmengParams {
    public static String DownloadActivity_App_click = "download_app";
    private boolean showHander;
    private boolean showWaps;
    private boolean appIconAnim;

    private boolean showBanner;
    private boolean updateNow;
    private String updateMsg;
    private String updateUrl;
    private int notifactionTime;
    private int bannerType;
    private ArrayList<Integer> showAdTypes;
    private boolean showCommentAd = false;

    public UmengParams(String message){

        // Null and empty input both leave every field at false, 0 or null.
        if (!TextUtils.isEmpty(message)){
            try {
                JSONObject obj = new JSONObject(message);
                // Example: {"show_hander":true,"show_waps":false} sets those two fields, then
                // getBoolean("show_banner") throws, so everything after stays at its default and
                // showAdTypes stays null.
                showHander = obj.getBoolean("show_hander");
                showWaps = obj.getBoolean("show_waps");
                showBanner = obj.getBoolean("show_banner");
                updateNow = obj.getBoolean("update_now");
                updateMsg = obj.getString("update_msg");
                updateUrl = obj.getString("update_url");
                appIconAnim = obj.getBoolean("app_anim");
                bannerType = obj.getInt("banner_type");
                notifactionTime = obj.getInt("notifacation_time");
                // This is the last strict key; a failure here also skips the ad type list below.
                showCommentAd = obj.getBoolean("is_show_comment_ad");
                // The ad type list has its own catch, so a missing or malformed array leaves the
                // other fields set and only affects showAdTypes.
                try {
                    JSONArray arrayObj = obj.getJSONArray("show_ad_types");

                    // An empty array leaves showAdTypes null rather than an empty list, so callers
                    // must handle null.
                    if (arrayObj!=null && arrayObj.length()>0){
                        showAdTypes = new ArrayList<Integer>();
                        for (int i=0;i<arrayObj.length();i++){
                            // Each element must be an object with an int tid. If one fails
                            // mid-loop, the ids already added stay in the list and the rest are
                            // dropped.
                            JSONObject childObject = arrayObj.getJSONObject(i);
                            Integer childId = new Integer(childObject.getInt("tid"));
                            showAdTypes.add(childId);
                        }
                    }
                }catch (Exception e){

                }

            } catch (JSONException e) {
                System.out.println("error="+e.getMessage());
                e.printStackTrace();
            }
        }

    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public boolean isShowHander() {
        return showHander;
    }

    public boolean isAppIconAnim() {
        return appIconAnim;
    }

    public void setAppIconAnim(boolean appIconAnim) {
        this.appIconAnim = appIconAnim;
    }

    public void setShowHander(boolean showHander) {
        this.showHander = showHander;
    }

    public boolean isShowWaps() {
        return showWaps;
    }

    public void setShowWaps(boolean showWaps) {
        this.showWaps = showWaps;
    }

    public boolean isShowBanner() {
        return showBanner;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    public boolean isUpdateNow() {
        return updateNow;
    }

    public void setUpdateNow(boolean updateNow) {
        this.updateNow = updateNow;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public int getNotifactionTime() {
        return notifactionTime;
    }

    public void setNotifactionTime(int notifactionTime) {
        this.notifactionTime = notifactionTime;
    }

    public ArrayList<Integer> getShowAdTypes() {
        return showAdTypes;
    }

    public void setShowAdTypes(ArrayList<Integer> showAdTypes) {
        this.showAdTypes = showAdTypes;
    }

    public boolean isShowCommentAd() {
        return showCommentAd;
    }

    public void setShowCommentAd(boolean showCommentAd) {
        this.showCommentAd = showCommentAd;
    }
}
