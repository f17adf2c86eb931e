/*
 * Shows a titled promotion page in a WebView and connects it to native sharing and photo picking.
 * The page reaches the app through the "local_obj" bridge. The share button runs the page's
 * getShareData() and sends its JSON text back to handleShareData, which posts it to the
 * main-thread handler inside a PromoteUrlRunnable. showShareDialog turns such JSON into the popup
 * share dialog. For file inputs, CustomWebChromeClient calls openFileChooserCallBack, and the
 * stored valueCallback is later answered with a file Uri or null, either by the chooser dialog's
 * cancel paths or by onActivityResult. On the camera path, createImageFile and onActivityResult
 * also share imagePath.
 */
package com.lorrono.baodiantvhd.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;
import com.lorrono.baodiantvhd.util.PopupDialogManager;
import com.lorrono.baodiantvhd.view.CustomWebChromeClient;
import com.lorrono.baodiantvhd.view.CustomWebViewClient;
import com.lorrono.baodiantvhd.view.LangqianFontTextView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PromoteUrlFragment extends Fragment implements View.OnClickListener, CustomWebChromeClient.ChooserCallback{
    private WebView webView;
    private Handler handler = new Handler();
    private Dialog shareDialog,chooserDialog;
    private String title;
    private String url;
    String imagePath;
    private View rootView ;
    private ValueCallback<Uri> valueCallback;
    /**
     * Umeng share service for the "com.umeng.share" descriptor. onActivityResult asks its config
     * for an SSO handler so that login results from share targets reach it.
     */
    final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Stores the title and URL in the arguments bundle under the same keys onCreate reads back, so
     * they are still there when the framework re-creates the fragment.
     */
    public static PromoteUrlFragment newInstance(String title,String url){
        PromoteUrlFragment promoteUrlFragment = new PromoteUrlFragment();
        Bundle bundle = new Bundle();
        bundle.putString("promote_title",title);
        bundle.putString("promote_url",url);
        promoteUrlFragment.setArguments(bundle);
        return  promoteUrlFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title  = getArguments().getString("promote_title");
        url = getArguments().getString("promote_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promote_url,container,false);
        initView();
        return rootView;
    }

    /**
     * Must run after rootView is inflated. It sets the title text and turns on JavaScript and
     * wide-viewport overview scaling so the page fits the screen. It registers the bridge before
     * the URL is loaded, so the page's script can reach it, and then wires the back and share
     * buttons.
     */
    public void initView() {
        LangqianFontTextView titleTv = (LangqianFontTextView) rootView.findViewById(R.id.title);
        titleTv.setText(title);
        webView = (WebView) rootView.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The name "local_obj" must match the object that the share button's javascript: URL
        // calls.
        webView.addJavascriptInterface(new ShareJsBridge(), "local_obj");
        webView.setWebChromeClient(new CustomWebChromeClient(PromoteUrlFragment.this));
        webView.setWebViewClient(new CustomWebViewClient());
        webView.loadUrl(url);
        rootView.findViewById(R.id.back_btn).setOnClickListener(this);
        rootView.findViewById(R.id.share_btn).setOnClickListener(this);
    }

    final class ShareJsBridge {
        final PromoteUrlFragment fragment = PromoteUrlFragment.this;

        @JavascriptInterface
        public void handleShareData(String data) {
            Logger.d("PromoteUrlFragment",data.toString());
            // Bridge calls arrive on a WebView background thread rather than the UI thread, so the
            // data is posted to the Handler created with the fragment and runs on that handler's
            // looper.
            handler.post(new PromoteUrlRunnable(this, data));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            FragmentManager manager = getFragmentManager();
            // Pops back to the oldest entry, including it, which empties the whole back stack.
            // With an empty stack the button does nothing.
            if (manager.getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
                manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            break;

        case R.id.share_btn:
            // Runs script inside the page, so the page must define getShareData(). Its result is
            // stringified and passed back through the bridge registered in initView.
            webView.loadUrl("javascript:window.local_obj.handleShareData(JSON.stringify(getShareData()));");
            break;
        }

    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> valueCallback,String acceptType) {
        // The callback is held in a field because its answer comes later, from the dialog's cancel
        // paths or from onActivityResult.
        this.valueCallback = valueCallback;
        showOptions();
    }

    /**
     * Handles cancelling the chooser by back press or outside touch. The page gets null, meaning
     * no file, and the field is cleared so this path cannot answer the same callback twice.
     */
    private class ChooserCancelListener implements DialogInterface.OnCancelListener {

        public void onCancel(DialogInterface dialog) {
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
                valueCallback = null;
            }
        }
    }

    public void showOptions() {
        // A new dialog is built for each chooser request and replaces the previous reference.
        chooserDialog = new ChooserDialog(getActivity());
        chooserDialog.setOnCancelListener(new ChooserCancelListener());
        chooserDialog.show();
    }

    /**
     * Expects JSON with string keys title, desc, imgUrl and link. Bad JSON or a missing key throws
     * JSONException, which is caught and printed, and then no dialog is shown. On success the
     * returned dialog is kept in shareDialog.
     */
    void showShareDialog(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            String title = jo.getString("title");
            String description = jo.getString("desc");
            String imgUrl = jo.getString("imgUrl");
            String link = jo.getString("link");
            shareDialog = PopupDialogManager.getInstance().showPromoteShareDialog(this.getActivity(),
                    LayoutInflater.from(this.getActivity()), title, description, imgUrl, link);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSdCardMounted(){
        // True only when the external storage state is exactly MEDIA_MOUNTED, so read-only mounts
        // count as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns a file Uri for a fresh temp image, or null if the file could not be created.
     * Creating the file also sets imagePath as a side effect.
     */
    private Uri createImageUri(){
        Uri resultUri = null;
        try {
            resultUri = Uri.fromFile(createImageFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultUri;
    }

    private void openCamera(){
        String deviceBrand = Build.BRAND;
        // On devices whose Build.BRAND is exactly "Honor", a toast asks the user to pick from the
        // album, and the camera is not launched.
        if(deviceBrand != null && deviceBrand.equals("Honor")){
            AppUtils.showToast("该手机暂时不支持该功能,请从相册选择");
        }else{
            if(isSdCardMounted()){
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // createImageUri runs here, so imagePath is updated right before the camera
                // starts.
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,createImageUri());
                takePhotoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0);
                // Request code 1 selects the camera branch of onActivityResult.
                startActivityForResult(takePhotoIntent,1);
            }else{
                AppUtils.showToast("请插入sd卡");
            }
        }
    }

    private void openGallery(){
        Intent pickIntent = new Intent(Intent.ACTION_PICK,null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Picks from the external MediaStore images. The content Uri comes back in the result
        // intent under request code 2.
        startActivityForResult(pickIntent,2);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The SSO check comes first because this method receives results for both share logins and
        // the chooser. It forwards only when the Umeng config has a handler registered for this
        // request code.
        super.onActivityResult(requestCode, resultCode, intent);

        /** SSO授权回调 */
        UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
        }

        // 1: 拍照, 2: 从相册选择
        if(requestCode == 1){
            // The camera writes to the EXTRA_OUTPUT file, so the result is read from imagePath,
            // not from the intent. Without a photo file the page is told no file was chosen.
            if(resultCode == Activity.RESULT_OK){
                // The chooser stays open while the camera or gallery runs, and it is closed only
                // after a successful result.
                if(chooserDialog != null){
                    chooserDialog.dismiss();
                }
                if(valueCallback != null){
                    Uri result = AppUtils.isStringEmpty(imagePath) ? null : Uri.fromFile(new File(imagePath));
                    valueCallback.onReceiveValue(result);
                }
            }else {
                // On cancel or failure, the temp file created before launch is deleted so no
                // leftover file stays in Pictures.
                if(!AppUtils.isStringEmpty(imagePath)){
                    AppUtils.deleteFile(imagePath);
                }
            }
        }else  if(requestCode == 2){
            if(resultCode == Activity.RESULT_OK){
                if(chooserDialog != null){
                    chooserDialog.dismiss();
                }
                handleGalleryResult(intent);
            }
        }
    }

    /**
     * Turns the gallery's content Uri into a file path by reading the MediaStore DATA column of
     * the first row, then hands the page a file Uri. It does nothing when the intent or the
     * callback is null.
     */
    private void handleGalleryResult(Intent intent){
        if(intent != null){
            if(valueCallback != null){
                Uri uri = intent.getData();//得到uri，后面就是将uri转化成file的过程。
                String[] proj = {MediaStore.Images.Media.DATA};
                ContentResolver resolver =ApplicationContext.mContext.getContentResolver();
                Cursor cursor = resolver.query(uri,proj,null,null,null);
                int columnIndex=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String path = cursor.getString(columnIndex);
                cursor.close();
                valueCallback.onReceiveValue(Uri.fromFile(new File(path)));
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Uses the public Pictures directory, creating it and any missing parents first.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if(!storageDir.exists()){
            storageDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Each new photo overwrites this path, and onActivityResult reads or deletes whatever path
        // was stored last.
        imagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * A bottom-anchored, full-width chooser with camera, gallery and cancel buttons. Layout and
     * window settings are applied in onCreate, so they take effect when show() first creates the
     * dialog.
     */
    private class ChooserDialog extends AlertDialog{
        public ChooserDialog(Context context, int theme) {
            super(context, theme);
        }
        public ChooserDialog(Context context){
            super(context);
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View layout = inflater.inflate(R.layout.popup_send_image,null);
            setContentView(layout);
            Window window = getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.home_menu);
            layout.findViewById(R.id.take_camera).setOnClickListener(new ChooserClickListener());
            layout.findViewById(R.id.select_image).setOnClickListener(new ChooserClickListener());
            layout.findViewById(R.id.cancel_btn).setOnClickListener(new ChooserClickListener());
        }
    }

    /**
     * Camera and gallery leave the dialog open for onActivityResult to close. Cancel must answer
     * the callback itself, because dismiss() does not fire the OnCancelListener set in
     * showOptions.
     */
    private class ChooserClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.take_camera:
                    openCamera();
                    break;
                case R.id.select_image:
                    openGallery();
                    break;
                case R.id.cancel_btn:
                    if(chooserDialog != null){
                        chooserDialog.dismiss();
                    }
                    if(valueCallback != null){
                        valueCallback.onReceiveValue(null);
                        valueCallback = null;
                    }
                    break;
            }
        }
    }
}
