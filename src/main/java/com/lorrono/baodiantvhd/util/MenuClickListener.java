/*
 * Handles taps in the share menu built around one Serie. The share buttons each build a
 * ShareHelper from the serie's title, description, icon URL and share URL, post to one platform,
 * then close the dialog. The copy button puts that share URL on the clipboard instead and confirms
 * it with a toast. The cancel and download buttons only close the dialog. The two home-more
 * buttons open the popup menu through PopupDialogManager. The share URL always comes from
 * ApiUrls.getShareUrl applied to the id of the serie's video.
 */
package com.lorrono.baodiantvhd.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class MenuClickListener implements OnClickListener {
    /**
     * Used for the clipboard service, toasts and ShareHelper, so it must be non-null for every
     * branch except cancel, download and the two home-more buttons.
     */
    private Activity activity;
    private Serie serie;
    /**
     * Not used here directly; it is passed on to PopupDialogManager together with video.
     */
    private LayoutInflater inflater;
    /**
     * The dialog this listener closes after an action; it may be null, which dismissDialog
     * tolerates.
     */
    private Dialog dialog;
    private TomatoVideo video;

    /**
     * Leaves every field null, so onClick can then only dismiss nothing or open the popup with
     * null arguments.
     */
    public MenuClickListener() {}

    /**
     * Only dialog is set, so such an instance suits just the cancel and download buttons, whose
     * branches touch nothing but the dialog.
     */
    public MenuClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public MenuClickListener(Activity activity, Serie serie,
            LayoutInflater inflater, Dialog dialog, TomatoVideo video) {
        this.serie = serie;
        this.inflater = inflater;
        this.activity = activity;
        this.dialog = dialog;
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_copy_link:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Appending the empty string converts the video id to the String passed to
                // getShareUrl.
                clipboard.setText(ApiUrls.getShareUrl(serie.getVideo().getId() + ""));
                dismissDialog();
                // The toast is shown on the activity rather than the dialog, so it is still
                // visible after the dismiss above.
                Toast.makeText(activity, "已复制链接到剪贴板", Toast.LENGTH_SHORT).show();
                break;
            case R.id.share_to_qq:
                // Each share branch builds a fresh helper, so the content reflects this listener's
                // serie at tap time.
                ShareHelper.getInstance(activity, serie.getTitle(),
                        serie.getDescription(),
                        serie.getIcon().getUrl(),
                        ApiUrls.getShareUrl(serie.getVideo().getId() + ""))
                        .performShare(SHARE_MEDIA.QQ);
                dismissDialog();
                break;
            case R.id.share_to_wx:
                ShareHelper.getInstance(activity, serie.getTitle(),
                        serie.getDescription(),
                        serie.getIcon().getUrl(),
                        ApiUrls.getShareUrl(serie.getVideo().getId() + ""))
                        .performShare(SHARE_MEDIA.WEIXIN);
                dismissDialog();
                break;
            case R.id.share_to_sina:
                ShareHelper.getInstance(activity, serie.getTitle(),
                        serie.getDescription(),
                        serie.getIcon().getUrl(),
                        ApiUrls.getShareUrl(serie.getVideo().getId() + ""))
                        .performShare(SHARE_MEDIA.SINA);
                dismissDialog();
                break;
            case R.id.share_to_circle_friends:
                ShareHelper.getInstance(activity, serie.getTitle(),
                        serie.getDescription(),
                        serie.getIcon().getUrl(),
                        ApiUrls.getShareUrl(serie.getVideo().getId() + ""))
                        .performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                dismissDialog();
                break;
            case R.id.share_to_tencent_weibo:
                ShareHelper.getInstance(activity, serie.getTitle(),
                        serie.getDescription(),
                        serie.getIcon().getUrl(),
                        ApiUrls.getShareUrl(serie.getVideo().getId() + ""))
                        .performShare(SHARE_MEDIA.TENCENT);
                dismissDialog();
                break;
            case R.id.share_to_qzone:
                ShareHelper.getInstance(activity, serie.getTitle(),
                        serie.getDescription(),
                        serie.getIcon().getUrl(),
                        ApiUrls.getShareUrl(serie.getVideo().getId() + ""))
                        .performShare(SHARE_MEDIA.QZONE);
                dismissDialog();
                break;
            case R.id.cancel_btn:
                dismissDialog();
                break;
            case R.id.download_btn:
                dismissDialog();
                break;
            // Both home-more buttons open the same popup and leave this listener's dialog alone;
            // showPopupDialog itself closes any popup already showing.
            case R.id.home_more_btn_one:
                PopupDialogManager.getInstance().showPopupDialog(activity, serie, inflater, video);
                break;
            case R.id.home_more_btn_two:
                PopupDialogManager.getInstance().showPopupDialog(activity, serie, inflater, video);
                break;
        }
    }

    /**
     * The null check covers listeners built without a dialog, and the isShowing check keeps
     * repeated taps from dismissing an already closed dialog.
     */
    private void dismissDialog() {
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();
    }
}
