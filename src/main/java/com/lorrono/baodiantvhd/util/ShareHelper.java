/*
 * Builds a Umeng social service set up for Sina Weibo, Tencent Weibo, QQ, QZone, WeChat and WeChat
 * Moments, and registers share content for each platform from one title, description, image URL
 * and target URL. Construction does the whole setup: it stores the activity, registers the sign-on
 * handlers, then prepares the content. performShare then posts to one platform and attaches a
 * ShareListener that reports the result as a toast. Every helper is built for a single piece of
 * content.
 */
package com.lorrono.baodiantvhd.util;

import android.app.Activity;

import com.lorrono.baodiantvhd.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareHelper {
    private static ShareHelper instance;

    /**
     * All handler and content registration below goes through this service, and performShare posts
     * through it.
     */
    private final UMSocialService socialService = UMServiceFactory
            .getUMSocialService("com.lorrono.baodiantv");

    /**
     * Package-private so that ShareListener can show its toasts on this activity.
     */
    Activity activity;

    private ShareHelper() {

    }

    private ShareHelper(Activity activity, String title, String content,
            String imageUrl, String targetUrl) {

        // This must be set first, because the handlers and UMImage objects created in the next two
        // steps take the activity.
        this.activity = activity;

        initSsoHandlers();

        prepareContent(title, content, imageUrl, targetUrl);

    }

    // instance is never assigned, so every call builds a helper with fresh share content
    public static ShareHelper getInstance(Activity activity, String title,
            String content, String iconUrl, String targetUrl) {
        if (instance == null)
            return new ShareHelper(activity, title, content, iconUrl, targetUrl);
        else
            return instance;
    }

    private void initSsoHandlers() {
        // Sina and Tencent Weibo handlers are set on the service config, while the QQ, QZone and
        // WeChat handlers register themselves through addToSocialSDK.
        socialService.getConfig().setSsoHandler(new SinaSsoHandler());
        socialService.getConfig().setSsoHandler(new TencentWBSsoHandler());
        initQqHandlers();
        initWxHandlers();
    }

    private void initQqHandlers() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId,
                appKey);
        qqSsoHandler.setTargetUrl("http://www.umeng.com");
        qqSsoHandler.addToSocialSDK();
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, appId,
                appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    private void initWxHandlers() {
        String appId = "YOUR_WX_APP_ID";
        String appSecret = "YOUR_WX_APP_SECRET";
        UMWXHandler wxHandler = new UMWXHandler(activity, appId, appSecret);
        wxHandler.addToSocialSDK();
        // A second handler with the same app id and secret; setToCircle turns it into the WeChat
        // Moments target.
        UMWXHandler wxCircleHandler = new UMWXHandler(activity, appId,
                appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    private void prepareContent(String title, String content, String iconUrl,
            String targetUrl) {
        // The image shown by WeChat, QZone, QQ and Sina comes from iconUrl; Moments uses the
        // launcher icon instead.
        UMImage image = new UMImage(activity, iconUrl);
        UMImage launcherImage = new UMImage(activity, R.drawable.ic_launcher);
        // This sentence embeds only the title; it is computed before the description fallback
        // below, so it never contains the description.
        String shareContent = "我正在用爆点TVAPP看：［" + title + "］。点击查看>>";
        // Sina's text is that sentence with the target URL appended directly, with no separator.
        String sinaContent = shareContent + targetUrl;
        // An empty description falls back to the title; content must be non-null, because equals
        // is called on it.
        if (content.equals(""))
            content = title;
        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.setShareContent(content);
        weiXinShareContent.setTitle(title);
        weiXinShareContent.setTargetUrl(targetUrl);
        weiXinShareContent.setShareMedia(image);
        socialService.setShareMedia(weiXinShareContent);

        CircleShareContent circleShareContent = new CircleShareContent();
        circleShareContent.setShareContent(content);
        // For Moments, the full sentence serves as the title, while the description goes in as the
        // body.
        circleShareContent.setTitle(shareContent);
        circleShareContent.setTargetUrl(targetUrl);
        circleShareContent.setShareMedia(launcherImage);
        socialService.setShareMedia(circleShareContent);

        // Tencent Weibo receives the target URL wrapped as a video plus the sentence, with no
        // title or image.
        UMVideo umVideo = new UMVideo(targetUrl);
        TencentWbShareContent tencentContent = new TencentWbShareContent(
                umVideo);
        tencentContent.setShareContent(shareContent);
        socialService.setShareMedia(tencentContent);

        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(content);
        qzone.setTitle(title);
        qzone.setTargetUrl(targetUrl);
        qzone.setShareMedia(image);
        socialService.setShareMedia(qzone);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(title);
        qqShareContent.setTargetUrl(targetUrl);
        qqShareContent.setShareMedia(image);
        socialService.setShareMedia(qqShareContent);

        SinaShareContent sinaShareContent = new SinaShareContent(image);
        sinaShareContent.setShareContent(sinaContent);
        socialService.setShareMedia(sinaShareContent);

    }

    public void performShare(SHARE_MEDIA media) {
        // A new listener per post keeps a reference to this helper, so the result toast appears on
        // this helper's activity.
        socialService.postShare(activity, media, new ShareListener(this));
    }

}
