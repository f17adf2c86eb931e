/*
 * A lazily created singleton that keeps at most one of its dialogs on screen. Each show method
 * dismisses the previous dialog if it is showing, builds a new one, stores the caller's inflater
 * and activity in shared fields, and then shows it. Both inner dialog classes read those shared
 * fields and popupDialog from onCreate, which runs during show(), so all three must be assigned
 * before show() is called. PopupMenuDialog is centered at half width and hands its clicks to
 * MenuClickListener instances. ShareMenuDialog is anchored at the bottom at full width and handles
 * its clicks itself, using the caller's title, text, image and URL.
 */
package com.lorrono.baodiantvhd.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Toast;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class PopupDialogManager {
    /**
     * Created on first use and never replaced; the check in getInstance is unsynchronized, so
     * calls are expected from a single thread.
     */
    private static PopupDialogManager instance;

    /**
     * Shared by both inner dialogs and overwritten on every show call, so a dialog reads whatever
     * the most recent call stored.
     */
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * The one dialog this manager tracks; replacing it drops the only reference to the previous
     * dialog after dismissing it.
     */
    private Dialog popupDialog;

    public static PopupDialogManager getInstance() {
        if (instance == null)
            instance = new PopupDialogManager();
        return instance;
    }

    public Dialog showPopupDialog(Activity activity, Serie serie, LayoutInflater inflater, TomatoVideo video) {
        // Closing the old dialog first means a second request, such as a home-more tap while a
        // popup is open, swaps the menu instead of stacking it.
        if (popupDialog != null) {
            if (popupDialog.isShowing()) {
                popupDialog.dismiss();
            }
        }

        // popupDialog is assigned before show(), so the listeners wired in onCreate receive this
        // new dialog as the one to dismiss.
        popupDialog = new PopupMenuDialog(activity, R.style.dialog, serie, video);
        this.inflater = inflater;
        this.activity = activity;
        // onCreate runs inside show() on first display, which is why inflater and activity are
        // stored on the lines above.
        popupDialog.show();
        return popupDialog;
    }

    /**
     * It works like showPopupDialog but takes ready-made share texts and URLs instead of a Serie,
     * so it does not depend on ApiUrls.
     */
    public Dialog showPromoteShareDialog(Activity activity, LayoutInflater inflater ,
            String title, String content, String imageUrl, String targetUrl) {
        if (popupDialog != null) {
            if (popupDialog.isShowing()) {
                popupDialog.dismiss();
            }
        }
        popupDialog = new ShareMenuDialog(activity, R.style.dialog
                , title, content, imageUrl, targetUrl);
        this.inflater = inflater;
        this.activity = activity;
        popupDialog.show();
        return popupDialog;
    }

    /**
     * An inner class rather than a static one, so that it can read the manager's inflater,
     * activity and popupDialog fields.
     */
    private class PopupMenuDialog extends AlertDialog {
        private Serie serie;
        private TomatoVideo video;

        public PopupMenuDialog(Context context, int theme, Serie serie, TomatoVideo video) {
            super(context, theme);
            this.serie = serie;
            this.video = video;
        }

        /**
         * Leaves serie and video null; the listeners wired in onCreate would then share null data.
         */
        public PopupMenuDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The content view is built from the manager's inflater, so showing this dialog with a
            // null inflater fails here.
            View view = inflater.inflate(R.layout.pop_up_home_menu, null);
            this.setContentView(view);
            Window dialogWindow = getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            // The width is half of ApplicationContext.dWidth using integer division; for example,
            // 1281 gives 640.
            dialogWindow.setLayout(ApplicationContext.dWidth / 2, LayoutParams.WRAP_CONTENT);
            dialogWindow.setWindowAnimations(R.style.home_menu);

            // Each button gets its own listener, but all of them hold the same serie, video and
            // popupDialog, so the button id alone picks the action.
            view.findViewById(R.id.share_to_qq).setOnClickListener(
                    new MenuClickListener(activity, serie, inflater,
                            popupDialog, video));
            view.findViewById(R.id.share_to_sina).setOnClickListener(
                    new MenuClickListener(activity, serie, inflater,
                            popupDialog, video));

            view.findViewById(R.id.share_to_wx).setOnClickListener(
                    new MenuClickListener(activity, serie, inflater,
                            popupDialog, video));

            view.findViewById(R.id.share_to_circle_friends).setOnClickListener(
                    new MenuClickListener(activity, serie, inflater,
                            popupDialog, video));
            view.findViewById(R.id.share_to_tencent_weibo).setOnClickListener(
                    new MenuClickListener(activity, serie, inflater,
                            popupDialog, video));
            view.findViewById(R.id.share_to_qzone).setOnClickListener(
                    new MenuClickListener(activity, serie, inflater,
                            popupDialog, video));
            view.findViewById(R.id.share_to_copy_link).setOnClickListener(
                    new MenuClickListener(activity, serie, inflater,
                            popupDialog, video));

            view.findViewById(R.id.download_btn).setOnClickListener(
                    new MenuClickListener(activity, serie, inflater,
                            popupDialog, video));
            // Cancel only needs to close the dialog, so the dialog-only listener is enough here.
            view.findViewById(R.id.cancel_btn).setOnClickListener(
                    new MenuClickListener(popupDialog));
        }
    }

    /**
     * Acts as its own click handler, so the share data lives in its fields instead of in separate
     * listener objects.
     */
    private class ShareMenuDialog extends AlertDialog implements
            View.OnClickListener {
        /**
         * These are passed unchanged to ShareHelper on every share; shareUrl is also what the copy
         * button puts on the clipboard.
         */
        String title;
        String content;
        String imageUrl;
        String shareUrl;

        public ShareMenuDialog(Context context, int theme
                ,String title ,String content ,String imageUrl ,String shareUrl) {
            super(context, theme);
            this.title = title;
            this.content = content;
            this.imageUrl = imageUrl;
            this.shareUrl = shareUrl;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View view = inflater.inflate(R.layout.pop_up_home_menu, null);
            this.setContentView(view);
            Window dialogWindow = getWindow();
            // Unlike PopupMenuDialog, this dialog sits at the bottom and spans the full width.
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            dialogWindow.setWindowAnimations(R.style.home_menu);

            view.findViewById(R.id.share_to_qq).setOnClickListener(this);
            view.findViewById(R.id.share_to_sina).setOnClickListener(this);

            view.findViewById(R.id.share_to_wx).setOnClickListener(this);

            view.findViewById(R.id.share_to_circle_friends).setOnClickListener(this);
            view.findViewById(R.id.share_to_tencent_weibo).setOnClickListener(this);
            view.findViewById(R.id.share_to_qzone).setOnClickListener(this);
            view.findViewById(R.id.share_to_copy_link).setOnClickListener(this);
            view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_to_copy_link:
                    // activity is the manager's field from the most recent show call, not a field
                    // of this dialog.
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(shareUrl);
                    dismissDialog();
                    Toast.makeText(activity, "已复制链接到剪贴板", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.share_to_qq:
                    // A new helper per tap registers this dialog's content before posting to the
                    // chosen platform.
                    ShareHelper.getInstance(activity, title,
                            content, imageUrl, shareUrl).performShare(SHARE_MEDIA.QQ);
                    dismissDialog();
                    break;
                case R.id.share_to_wx:
                    ShareHelper.getInstance(activity, title,
                            content, imageUrl, shareUrl).performShare(SHARE_MEDIA.WEIXIN);
                    dismissDialog();
                    break;
                case R.id.share_to_sina:
                    ShareHelper.getInstance(activity, title,
                            content, imageUrl, shareUrl).performShare(SHARE_MEDIA.SINA);
                    dismissDialog();
                    break;
                case R.id.share_to_circle_friends:
                    ShareHelper.getInstance(activity, title,
                            content, imageUrl, shareUrl).performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                    dismissDialog();
                    break;
                case R.id.share_to_tencent_weibo:
                    ShareHelper.getInstance(activity, title,
                            content, imageUrl, shareUrl).performShare(SHARE_MEDIA.TENCENT);
                    dismissDialog();
                    break;
                case R.id.share_to_qzone:
                    ShareHelper.getInstance(activity, title,
                            content, imageUrl, shareUrl).performShare(SHARE_MEDIA.QZONE);
                    dismissDialog();
                    break;
                case R.id.cancel_btn:
                    dismissDialog();
                    break;
            }
        }
        /**
         * This closes the manager's current popupDialog, which is this dialog as long as no later
         * show call has replaced it.
         */
        private void dismissDialog() {
            if (popupDialog != null)
                if (popupDialog.isShowing())
                    popupDialog.dismiss();
        }
    }
}
