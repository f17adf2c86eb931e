/*
 * Settings screen that shows cached-data size, handles third-party sign-in and sign-out, and lets
 * a signed-in user rename themselves or replace their avatar. At creation it asks the package
 * manager for the app's cache size; the answer comes back on a binder callback and is forwarded
 * through a weak-referenced Handler so the label updates on the UI thread. Sign-in goes through
 * the social SDK, and a successful login result is parsed, stored through UserDao and in the
 * global ApplicationContext.user that most other methods read. Avatar changes chain activity
 * results by request code: pick or capture (0 or 1), then crop (2), then save to a file and
 * upload.
 */
package com.lorrono.baodiantvhd.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.AboutActivity;
import com.lorrono.baodiantvhd.activity.BlackListsActivity;
import com.lorrono.baodiantvhd.activity.ContactUsActivity;
import com.lorrono.baodiantvhd.activity.FollowMeActivity;
import com.lorrono.baodiantvhd.activity.MyFollowActivity;
import com.lorrono.baodiantvhd.activity.UserAgreementActivity;
import com.lorrono.baodiantvhd.db.UserDao;
import com.lorrono.baodiantvhd.json.entity.User;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.FileUtils;
import com.lorrono.baodiantvhd.util.Logger;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.update.UmengUpdateAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SettingFragment";

    /**
     * 获取到用户相关数据
     */
    private static final int GET_DATA = 1;
    /**
     * Sent when the reported app cache is zero; the handler still calls updateCacheSize, whose
     * Bundle then has no "cacheSize" key, so getLong yields 0 and only the two on-disk directories
     * are counted.
     */
    private static final int NONE_CACHE_DATA = 2;

    /**
     * Both constants are sent or mixed into the request signature in uploadAvatar and
     * updateUserName; SIGN_KEY is only appended to the signed string and never sent on its own.
     */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Inflated layout; every view lookup in initViews goes through it, so it must be set before
     * initViews runs.
     */
    private View rootView;
    private FragmentActivity activity;

    private LinearLayout loginLayout;
    private LinearLayout userLayout;
    private CheckBox preloadCheck, wifiCheck;// 预缓存开关，wifi下载开关
    EditText userNameEdit;
    /**
     * A single watcher instance, so the rename button can remove and re-add the same object
     * instead of stacking a new listener on each tap.
     */
    private final UsernameLengthWatcher usernameWatcher = new UsernameLengthWatcher(this);
    private Button cancelLoginButton;
    TextView cacheSizeText;

    private ImageView topBackButton;
    private ImageView userAvatarView;

    private PackageManager packageManager;
    private LayoutInflater inflater;
    private TextView changeCompleteButton;
    private Dialog avatarDialog;

    /**
     * Social SDK controller keyed by this descriptor; the SSO handlers registered in initShareSdk
     * are later looked up through it in onActivityResult.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.lorrono.baodiantv");

    /**
     * Set by the login button just before authorize; saveUser copies it into the stored User, and
     * logout later maps it back to a SHARE_MEDIA value.
     */
    String loginType;

    /**
     * Obtained from the WeChat handler in initShareSdk; the WeChat login button relies on it being
     * set, since onCreate runs before any click.
     */
    private IWXAPI wxApi;
    BitmapUtils bitmapUtils;

    /**
     * Avatar options: kept on disk but not in memory, decoded as RGB_565 with in-sample scaling,
     * and drawn with 5dp rounded corners converted to pixels.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer(new RoundedBitmapDisplayer(AppUtils.dip2px(5))) // 设置为圆角
            .build();

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the fragment; the
     * package-stats callback runs on a binder thread and must post here rather than touch views
     * directly.
     */
    private final Handler handler = new MessageHandler(this);

    /**
     * 更新缓存大小
     */
    private void updateCacheSize(Bundle data) {
        // Absent for NONE_CACHE_DATA messages, in which case getLong returns 0.
        long appCacheSize = data.getLong("cacheSize");
        final File cacheDir = StorageUtils.getCacheDirectory(activity);
        final long cacheSize = FileUtils.getFileOrFilesSize(cacheDir.getAbsolutePath());// 缓存目录大小
        final long bitmapCacheSize = FileUtils.getFileOrFilesSize(FileUtils.getBitmapDiskCachePath());// 图片磁盘缓存大小

        // The label is the sum of three sources; for example 2 MB app cache, 5 MB cache directory
        // and 3 MB bitmap cache show as about 10 MB.
        cacheSizeText.setText("缓存大小：" + Formatter.formatFileSize(this.activity, appCacheSize + cacheSize + bitmapCacheSize));

        Logger.d(TAG, "缓存大小：" + Formatter.formatFileSize(this.activity, appCacheSize + cacheSize + bitmapCacheSize));
    }

    /**
     * Receives the result of the reflective getPackageSizeInfo call; the stored PackageInfo is not
     * read when handling the result.
     */
    private class PackageStatsObserver extends IPackageStatsObserver.Stub {

        private PackageInfo packageInfo;

        public PackageStatsObserver(PackageInfo packageInfo) {
            this.packageInfo = packageInfo;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
            long cacheSize = pStats.cacheSize;

            // Only a positive size is forwarded as data; zero or any non-positive value becomes an
            // empty NONE_CACHE_DATA message.
            if (cacheSize > 0) {
                Message m = handler.obtainMessage();
                m.what = GET_DATA;

                Bundle data = new Bundle();
                data.putLong("cacheSize", cacheSize);
                m.setData(data);
                handler.sendMessage(m);
            } else {
                Message m = handler.obtainMessage();
                m.what = NONE_CACHE_DATA;
                handler.sendMessage(m);
            }
        }
    }

    // 清除缓存的观察者
    private class ClearCacheObserver extends IPackageDataObserver.Stub {

        /**
         * Passed to freeStorageAndNotify in cleanAppCache; only a successful clear is logged, and
         * the cache label is not refreshed here.
         */
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
            if (succeeded) {
                Logger.d(TAG, packageName + "缓存清除成功");
            }
        }

    }

    /**
     * Static with a weak reference so a pending message does not keep a destroyed fragment alive;
     * messages that arrive after the fragment is collected are dropped.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<SettingFragment> fragmentRef;

        public MessageHandler(SettingFragment f) {
            fragmentRef = new WeakReference<SettingFragment>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            // Both message types are treated the same: each calls updateCacheSize with whatever
            // Bundle the message carries.
            if (fragmentRef.get() != null) {
                SettingFragment f = fragmentRef.get();

                Bundle b = msg.getData();

                if (f != null) {
                    f.updateCacheSize(b);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreate runs, which is why loadPackageInfo and initShareSdk can use it
        // there.
        this.activity = (FragmentActivity) this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmapUtils = AppUtils.getBitmapUtils();
        // Must follow onAttach, because it reads the package manager from the saved activity; the
        // size arrives later through the handler.
        loadPackageInfo();// 获取应用程序使用的磁盘空间
        this.initShareSdk();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fallback in case onAttach did not set the activity.
        if (activity == null)
            activity = (FragmentActivity) this.getActivity();

        // AvatarDialog inflates its layout with this inflater, so the dialog can only be built
        // after this point; it is opened from a click, which comes later.
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Looks up this app's own PackageInfo and passes it on; a NameNotFoundException only prints a
     * stack trace and leaves the cache label unset.
     */
    private void loadPackageInfo() {
        packageManager = activity.getPackageManager();
        String pkgName = activity.getPackageName();
        PackageInfo pkgInfo;
        try {
            pkgInfo = packageManager.getPackageInfo(pkgName, 0);
            queryPackageSize(pkgInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void queryPackageSize(PackageInfo packageInfo) {
        try {
            // getPackageSizeInfo is not part of the public PackageManager API, so it is found by
            // reflection; any failure, including the method being absent, is printed and the size
            // query is skipped.
            Method getPackageSizeInfo = PackageManager.class.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            // Returns at once; the observer is called later on another thread.
            getPackageSizeInfo.invoke(packageManager, packageInfo.applicationInfo.packageName, new PackageStatsObserver(packageInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view and click target in the inflated layout and restores switch states from
     * saved preferences.
     */
    private void initViews() {
        this.topBackButton = (ImageView) rootView.findViewById(R.id.top_back);
        this.topBackButton.setOnClickListener(this);

        this.loginLayout = (LinearLayout) rootView.findViewById(R.id.login_layout);
        this.userLayout = (LinearLayout) rootView.findViewById(R.id.user_layout);

        this.cancelLoginButton = (Button) rootView.findViewById(R.id.cancel_login_btn);
        this.userAvatarView = (ImageView) rootView.findViewById(R.id.user_avatar);
        this.userNameEdit = (EditText) rootView.findViewById(R.id.user_name);
        this.changeCompleteButton = (TextView) rootView.findViewById(R.id.change_user_complete);
        this.changeCompleteButton.setOnClickListener(this);

        this.cacheSizeText = (TextView) rootView.findViewById(R.id.cacheSize);

        this.preloadCheck = (CheckBox) rootView.findViewById(R.id.preload_check);
        // The preload switch mirrors the push state kept in AppUtils; the wifi switch reads the
        // shared preference below.
        this.preloadCheck.setChecked(AppUtils.getPushState());
        this.wifiCheck = (CheckBox) rootView.findViewById(R.id.wifi_check);
        this.wifiCheck.setChecked(isWifiDownloadAllowed());

        rootView.findViewById(R.id.login_wx_btn).setOnClickListener(this);
        rootView.findViewById(R.id.login_qq_btn).setOnClickListener(this);
        rootView.findViewById(R.id.login_sina_btn).setOnClickListener(this);
        rootView.findViewById(R.id.feed_back).setOnClickListener(this);
        rootView.findViewById(R.id.check_update).setOnClickListener(this);
        rootView.findViewById(R.id.clear_cache).setOnClickListener(this);
        rootView.findViewById(R.id.about_us).setOnClickListener(this);
        rootView.findViewById(R.id.user_agreement).setOnClickListener(this);
        rootView.findViewById(R.id.follow_me).setOnClickListener(this);
        rootView.findViewById(R.id.my_follow).setOnClickListener(this);
        rootView.findViewById(R.id.change_user_name).setOnClickListener(this);
        rootView.findViewById(R.id.blacklists).setOnClickListener(this);
        rootView.findViewById(R.id.contact_us).setOnClickListener(this);
        rootView.findViewById(R.id.star_edit_live_msg).setOnClickListener(this);

        userAvatarView.setOnClickListener(this);
        cancelLoginButton.setOnClickListener(this);
        // Listeners are attached after setChecked above, so restoring the saved states does not
        // fire them.
        this.preloadCheck.setOnCheckedChangeListener(new SettingPushSwitchListener(this));
        this.wifiCheck.setOnCheckedChangeListener(new WifiDownloadSwitchListener(this));

        // Swaps the login buttons for the profile panel when a user is already signed in.
        if (ApplicationContext.user != null) {
            showUserInfo();
        }
    }

    /**
     * 是否允许非wifi下载
     */
    private boolean isWifiDownloadAllowed() {
        // Defaults to false when the key has never been written.
        return ApplicationContext.sharepre.getBoolean("allow_non_wifi_download", false);
    }

    /**
     * 设置是否允许非wifi下载
     */
    void setWifiDownloadAllowed(boolean enabled) {
        // apply writes asynchronously, so a read right after sees the new value in memory but the
        // disk write may still be pending.
        ApplicationContext.sharepre.edit().putBoolean("allow_non_wifi_download", enabled).apply();
    }

    /**
     * Registers QQ and WeChat SSO handlers with the social SDK and sets a Sina SSO handler on the
     * controller; authorize depends on these being registered first.
     */
    private void initShareSdk() {
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.setTargetUrl("http://www.umeng.com");
        qqSsoHandler.addToSocialSDK();

        UMWXHandler wxHandler = new UMWXHandler(activity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        // The WeChat API object is kept so the login click can check whether the WeChat app is
        // installed.
        wxApi = wxHandler.getWXApi();
        wxHandler.addToSocialSDK();

        // 新浪授权
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The SSO callback runs first, for every result, so a returning OAuth login completes even
        // when the request code also matches an avatar step below.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // Avatar flow by request code: 0 (album) and 1 (camera) both lead to the crop screen,
        // whose result comes back as 2.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: // 从相册中选取图片
                    // The album result carries the picked image URI in its data.
                    resizeImage(data.getData());
                    break;

                case 1: // 拍照
                    if (isSdCardMounted()) {
                        // The camera wrote to the fixed file from getAvatarUri, so the crop reads
                        // from that path rather than from the returned Intent.
                        resizeImage(getAvatarUri());
                    } else {
                        Toast.makeText(ApplicationContext.mContext, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                    break;

                case 2: // 上传头像
                    // 上传头像前，先处理下图片
                    if (data != null) {
                        this.handleCropResult(data);
                    }
                    break;
            }
        }
    }

    /**
     * 裁切图片
     */
    public void resizeImage(Uri uri) {
        // Asks the system crop activity for a square 1:1 crop scaled to 150 by 150 pixels,
        // returned as a Bitmap in the result extras under "data" because of return-data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2); // 响应onActivityResult的case 2的情况
    }

    /**
     * Shows the cropped bitmap at once, then writes it to a time-stamped JPEG on external storage
     * and uploads it only if the write reports success.
     */
    private void handleCropResult(Intent result) {
        Bundle extras = result.getExtras();
        if (extras != null) {
            // The bitmap comes from the "data" extra requested by return-data in resizeImage.
            Bitmap photo = extras.getParcelable("data");
            BitmapDrawable drawable = new BitmapDrawable(ApplicationContext.mContext.getResources(), photo);
            userAvatarView.setImageDrawable(drawable);

            // The millisecond timestamp in the name makes each save a new file, so createNewFile
            // in saveBitmap normally succeeds.
            String path = Environment.getExternalStorageDirectory() + "/photo_" + System.currentTimeMillis() + ".jpg";
            // Must finish before uploadAvatar, which sends the file at this path; a failed save
            // uploads nothing.
            if (saveBitmap(path, photo)) {
                // 上传返回的图片
                uploadAvatar(path);
            }
        }
    }

    /**
     * 将图片保存到指定路径
     */
    public boolean saveBitmap(String path, Bitmap bit) {

        // Writes the bitmap as JPEG at quality 100; the return value says whether the path can be
        // uploaded.
        File f = new File(path);
        FileOutputStream fos = null;
        try {
            // If a file already exists at the path nothing is written, yet the method still
            // returns true.
            if (f.createNewFile()) {
                fos = new FileOutputStream(f);
                bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when an exception was caught; the stream is still closed by the finally
        // block.
        return false;
    }

    /**
     * Handles the three buttons of the avatar dialog; each branch closes the dialog whether or not
     * the action could start.
     */
    private class AvatarPopupClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_camera:// 拍照

                    String brand = Build.BRAND;
                    // Devices whose Build.BRAND is exactly "Honor" get a toast and return before
                    // the dialog is dismissed.
                    if (brand != null && brand.equals("Honor")) {
                        AppUtils.showToast("该手机暂时不支持该功能,请从相册选择");
                        return;
                    }

                    if (isSdCardMounted()) {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        // The camera writes the photo to the fixed avatar.jpg path, which
                        // onActivityResult reads again for request code 1.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, getAvatarUri());
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(v.getContext(), "请插入sd卡", Toast.LENGTH_LONG).show();
                    }

                    if (avatarDialog != null) {
                        avatarDialog.dismiss();
                    }

                    break;

                case R.id.select_image: // 从相册中选取
                    // The album pick returns the chosen image URI under request code 0.
                    Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
                    getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(getAlbum, 0);

                    if (avatarDialog != null) {
                        avatarDialog.dismiss();
                    }

                    break;

                case R.id.cancel_btn: // 取消修改用户头像
                    if (avatarDialog != null) {
                        avatarDialog.dismiss();
                    }
                    break;

            }

        }

    }

    /**
     * Deletes files recursively; for a directory only its contents are deleted, the directory
     * entries themselves remain, and a missing path does nothing.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                if (file.delete()) {
                    Logger.v("test", file.getName() + " has already been deleted.");
                }
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(String path) {

        // Needs a signed-in user and a network connection; otherwise nothing is uploaded and the
        // saved file stays where it is.
        if (ApplicationContext.user != null) {
            // 判断网络是否有连接
            boolean isConnect = AppUtils.isNetworkAvailable();
            if (!isConnect) {
                AppUtils.showToast("网络连接失败，请检查网络连接");
                return;
            }

            // Seconds since the epoch, for example 12345678 ms becomes 12345; the same value goes
            // into the signed string and the timestamp field.
            long timestamp = System.currentTimeMillis() / 1000;
            String timestampStr = timestamp + "";

            String accessToken = ApplicationContext.user.getAccessToken();
            String userId = ApplicationContext.user.getUserId();

            RequestParams params = new RequestParams();
            // Signed string: key=value pairs in alphabetical key order with no separators, then
            // the sign key; here user is the literal {} because the avatar travels as a file part
            // rather than in the user object.
            String str = "access_token=" + accessToken + "client_id=" + CLIENT_ID + "id=" + userId + "timestamp=" + timestamp + "user={}" + "user_id=" + userId + SIGN_KEY;

            String sign = "";
            try {
                sign = URLEncoder.encode(str, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }

            // The URL-encoded string is hashed into a 32-character MD5 digest, which the server is
            // expected to recompute from the same fields.
            sign = AppUtils.get32MD5(sign);

            // The image is sent as the file field user[avatar] with a JPEG content type, along
            // with the ids, timestamp, client id, token and signature.
            params.addBodyParameter("user[avatar]", new File(path), "image/jpeg");
            params.addBodyParameter("id", userId);
            params.addBodyParameter("user_id", userId);
            params.addBodyParameter("timestamp", timestampStr);
            params.addBodyParameter("client_id", CLIENT_ID);
            params.addBodyParameter("access_token", accessToken);
            params.addBodyParameter("sign", sign);

            // Sent as a PUT to the user's update URL; the callback receives the fragment and the
            // file path, so any later handling of the response is done there.
            AsyncHttpClient.getInstance().doPut(ApiUrls.getUserInfoUpdateUrl(userId), params, new AvatarUploadCallback(this, path));
        }
    }

    /**
     * Starts OAuth for the chosen platform; without a network connection only a toast is shown and
     * the SDK is not called.
     */
    private void authorize(SHARE_MEDIA platform) {
        boolean isConnect = AppUtils.isNetworkAvailable();
        if (!isConnect) {
            AppUtils.showToast("网络连接失败，请检查网络连接");
            return;
        }

        // ThirdPartyAuthListener gets the fragment, so it can go on to call fetchPlatformInfo,
        // onLoginSuccess and the other package-visible methods.
        mController.doOauthVerify(activity, platform, new ThirdPartyAuthListener(this));

    }

    /**
     * 获取第三方用户信息
     */
    void fetchPlatformInfo(SHARE_MEDIA platform) {
        // Opens the "baodiantv_data" preferences and hands an editor to the listener instead of
        // writing here.
        SharedPreferences sp = ApplicationContext.mContext.getSharedPreferences("baodiantv_data", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();

        mController.getPlatformInfo(ApplicationContext.mContext, platform, new ThirdPartyUserInfoListener(this, platform, editor));
    }

    /**
     * 解析第三方用户信息
     */
    private User parseUser(String jsonStr) {
        // Null or empty input gives null, which saveUser treats as a failed login.
        if (jsonStr == null || "".equals(jsonStr))
            return null;

        try {
            // Expected shape: top-level user_id, access_token and user_name, plus
            // user_avatar.avatar.medium.url; any missing key throws JSONException and the method
            // returns null.
            JSONObject object = new JSONObject(jsonStr);
            User user = new User();
            user.setUserId(object.getString("user_id"));
            user.setAccessToken(object.getString("access_token"));
            user.setUserName(object.getString("user_name"));

            JSONObject avatarObject = object.getJSONObject("user_avatar");
            JSONObject realAvatarObject = avatarObject.getJSONObject("avatar");
            JSONObject mediumObject = realAvatarObject.getJSONObject("medium");
            String avatarUrl = mediumObject.getString("url");
            user.setUserImage(avatarUrl); // 头像地址
            return user;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 登录成功后保存并显示用户信息
     */
    final void onLoginSuccess(String result) {
        // Order matters: saveUser sets ApplicationContext.user, which showUserInfo and
        // identifyUser then read. If parsing fails, the previous user (or none) stays and no
        // login broadcast is sent.
        boolean saved = saveUser(result);
        showUserInfo();

        // 诸葛IO 用户登录统计
        identifyUser();

        // 发送登录成功的广播
        if (saved)
            sendLoginBroadcast();

    }

    /**
     * 用户登录统计
     */
    private void identifyUser() {
        // Skipped when no user is signed in; a failure while building or sending the profile is
        // only printed.
        User user = ApplicationContext.user;
        if (user != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("avatar", user.getUserImage());
                obj.put("name", user.getUserName());
                obj.put("user_type", user.getLoginType());
                obj.put("user_id", user.getUserId());
                // The user id is both the identity key and a field in the JSON profile.
                ZhugeSDK.getInstance().identify(ApplicationContext.mContext, user.getUserId(), obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while no user is signed in, so the login buttons stay visible.
     */
    private void showUserInfo() {

        if (ApplicationContext.user != null) {
            loginLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);

            userNameEdit.setText(ApplicationContext.user.getUserName());

            // Loaded with the rounded, disk-cached displayOptions.
            ImageLoader.getInstance().displayImage(ApplicationContext.user.getUserImage(), userAvatarView, displayOptions);

            this.cancelLoginButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when parsing succeeded; the old stored user is deleted before the new one
     * is inserted, so at most one is kept.
     */
    private boolean saveUser(String result) {
        User user = parseUser(result);

        if (user != null) {
            // Relies on loginType having been set by the login button that started this sign-in.
            user.setLoginType(loginType); // 设置登录方式
            UserDao.deleteUser();
            UserDao.insertUser(user);

            ApplicationContext.user = user;
        }
        return user != null;
    }

    @Override
    public void onClick(View v) {
        // Single click handler for the screen; most items check the signed-in state themselves,
        // since the buttons are bound regardless of it.
        switch (v.getId()) {
            case R.id.user_avatar: // 弹出修改用户头像对话框

                // A new dialog is built on each tap and kept in avatarDialog so the popup listener
                // can dismiss it.
                avatarDialog = new AvatarDialog(this.activity, R.style.dialog);
                avatarDialog.show();
                break;

            case R.id.top_back:
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    // Pops back to and including the first back-stack entry, which clears the
                    // whole back stack in one call.
                    FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(0);
                    fm.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                hideSoftInput();
                break;

            case R.id.change_user_complete:

                if (ApplicationContext.user != null) {

                    // The field is locked and the confirm button hidden before validation, so even
                    // a rejected name ends the editing mode.
                    userNameEdit.setEnabled(false);
                    changeCompleteButton.setVisibility(View.GONE);
                    hideSoftInput();

                    String username = userNameEdit.getText().toString().trim();
                    // Length is checked after trim, so "ab  " becomes "ab" (2 characters), is
                    // rejected, and the field reverts to the stored name.
                    if (username.length() < 3) {
                        AppUtils.showToast("用户名至少为3个字符");
                        userNameEdit.setText(ApplicationContext.user.getUserName());
                        return;
                    }

                    // 判断网络是否有连接
                    boolean isConnect = AppUtils.isNetworkAvailable();
                    if (!isConnect) {
                        AppUtils.showToast("网络连接失败，请检查网络连接");
                        return;
                    }

                    // Sends the new name; the field already shows it, and the callback decides
                    // what happens on the server's reply.
                    updateUserName(username);
                }

                break;

            /*********************** 登录 ***************************/
            case R.id.login_wx_btn:

                // Checked before loginType is changed, so a missing WeChat app leaves the previous
                // login type untouched.
                if (!wxApi.isWXAppInstalled()) {
                    AppUtils.showToast("微信未安装");
                    return;
                }

                loginType = "wx";
                authorize(SHARE_MEDIA.WEIXIN);
                break;

            case R.id.login_sina_btn:

                loginType = "sina";
                authorize(SHARE_MEDIA.SINA);
                break;

            case R.id.login_qq_btn:

                loginType = "qq";
                authorize(SHARE_MEDIA.QQ);
                break;

            case R.id.change_user_name:
                showSoftInput();
                userNameEdit.setEnabled(true);
                changeCompleteButton.setVisibility(View.VISIBLE);
                // Puts the cursor at the end of the current name before editing starts.
                userNameEdit.setSelection(userNameEdit.getText().length());
                userNameEdit.requestFocus();
                // One watcher only, however often the button is tapped.
                userNameEdit.removeTextChangedListener(usernameWatcher);
                userNameEdit.addTextChangedListener(usernameWatcher);

                break;

            case R.id.clear_cache: // 清除缓存
                // 创建确认对话框，添加选择按钮并注册监听
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Confirmation is required; the clear itself runs in ClearCacheClickListener, and
                // the dialog cannot be closed by back or outside taps.
                builder.setMessage("是否清除缓存？").setCancelable(false).setPositiveButton("确定", new ClearCacheClickListener(this)).setNegativeButton("取消", new CancelClickListener(this));
                AlertDialog alert = builder.create();
                alert.show();

                break;

            case R.id.follow_me:
                Intent followMeIntent = new Intent(this.activity, FollowMeActivity.class);
                activity.startActivity(followMeIntent);
                break;

            case R.id.my_follow:
                Intent myFollowIntent = new Intent(this.activity, MyFollowActivity.class);
                activity.startActivity(myFollowIntent);
                break;

            case R.id.blacklists:
                Intent blacklistsIntent = new Intent(this.activity, BlackListsActivity.class);
                activity.startActivity(blacklistsIntent);
                break;

            case R.id.feed_back: // 反馈
                FeedbackAgent fb = new FeedbackAgent(activity);
                fb.startFeedbackActivity();
                break;

            case R.id.check_update: // 检查更新

                // Automatic popup is turned off so AppUpdateListener decides how the update result
                // is shown.
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(new AppUpdateListener(this));
                UmengUpdateAgent.update(this.activity);
                break;

            case R.id.user_agreement: // 用户协议
                this.activity.startActivity(new Intent(this.activity, UserAgreementActivity.class));
                break;

            case R.id.contact_us: // 联系我们
                this.activity.startActivity(new Intent(this.activity, ContactUsActivity.class));
                break;

            case R.id.about_us: // 关于我们
                this.activity.startActivity(new Intent(this.activity, AboutActivity.class));
                break;

            case R.id.cancel_login_btn: // 退出登录
                confirmLogout();
                break;
        }
    }

    /**
     * 修改用户昵称
     */
    private void updateUserName(String username) {

        if (ApplicationContext.user != null) {

            long timestamp = System.currentTimeMillis() / 1000;
            String timestampStr = timestamp + "";

            String accessToken = ApplicationContext.user.getAccessToken();
            String userId = ApplicationContext.user.getUserId();

            RequestParams params = new RequestParams();
            // Same signing scheme as uploadAvatar, but the user part is a JSON object holding the
            // new name, written into the string exactly as typed.
            String str = "access_token=" + accessToken + "client_id=" + CLIENT_ID + "id=" + userId + "timestamp=" + timestamp + "user={" + "\"name\":\"" + username + "\"}" + "user_id=" + userId
                    + SIGN_KEY;

            String sign = "";
            try {
                sign = URLEncoder.encode(str, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            sign = AppUtils.get32MD5(sign);

            // The name travels as user[name], while the signed string used the JSON form; the
            // signature covers the name through that form.
            params.addBodyParameter("user[name]", username);
            params.addBodyParameter("id", userId);
            params.addBodyParameter("user_id", userId);
            params.addBodyParameter("timestamp", timestampStr);
            params.addBodyParameter("client_id", CLIENT_ID);
            params.addBodyParameter("access_token", accessToken);
            params.addBodyParameter("sign", sign);

            // PUT to the same update URL as the avatar upload, handled by UserNameUpdateCallback.
            AsyncHttpClient.getInstance().doPut(ApiUrls.getUserInfoUpdateUrl(userId), params, new UserNameUpdateCallback(this));
        }

    }

    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard, so it hides the keyboard if it is already showing.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the name field's window token, so it works only while that field is attached to
            // a window.
            imm.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);
        }
    }

    /**
     * 确认对话框
     */
    private void confirmLogout() {
        // Shows nothing when no user is signed in; the actual sign-out runs in
        // LogoutConfirmListener.
        if (ApplicationContext.user != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("退出当前账号").setCancelable(false).setPositiveButton("确定", new LogoutConfirmListener(this)).setNegativeButton("取消", new LogoutCancelListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * 清除用户数据
     */
    final void logout() {
        // Clears the OAuth binding, the stored user and the global reference, then resets the
        // profile panel to the logged-out layout.
        if (ApplicationContext.user != null) {
            String platform = ApplicationContext.user.getLoginType();
            SHARE_MEDIA media = null;
            if ("qq".equals(platform)) {
                media = SHARE_MEDIA.QQ;
            } else if ("sina".equals(platform)) {
                media = SHARE_MEDIA.SINA;
            } else if ("wx".equals(platform)) {
                media = SHARE_MEDIA.WEIXIN;
            }

            // A loginType other than qq, sina or wx leaves media null, and that null is passed to
            // the SDK as is.
            mController.deleteOauth(ApplicationContext.mContext, media, new QqCacheClearListener(this));

            // Local data is removed right away without waiting for the SDK callback.
            UserDao.deleteUser();
            ApplicationContext.user = null;

            loginLayout.setVisibility(View.VISIBLE);
            userNameEdit.setText("");
            userAvatarView.setImageDrawable(null);
            userLayout.setVisibility(View.GONE);

            cancelLoginButton.setVisibility(View.GONE);
            this.changeCompleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * 发送退出登录的广播
     */
    final void sendLogoutBroadcast() {
        // 退出登录的广播
        Intent broadCastIntent = new Intent();
        // Action string that other parts of the app would register for; login uses a matching
        // loginSuccess action.
        broadCastIntent.setAction("com.lorrono.baodiantv.logoutSuccess");
        ApplicationContext.mContext.sendBroadcast(broadCastIntent);
    }

    /**
     * 发送登录成功的广播
     */
    private void sendLoginBroadcast() {
        // 登录成功的广播
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction("com.lorrono.baodiantv.loginSuccess");
        ApplicationContext.mContext.sendBroadcast(broadCastIntent);
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount is treated as unavailable.
     */
    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 头像文件地址
     */
    private Uri getAvatarUri() {
        // Fixed file name, so each camera capture overwrites the previous avatar.jpg.
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "avatar.jpg"));
    }

    /**
     * 获取数据分区的总大小
     */
    private long getTotalStorage() {
        // Size of the internal data partition in bytes, or 0 if its directory is null.
        File root = Environment.getDataDirectory();
        if (null == root) {
            return 0;
        } else {
            String path = root.getPath();
            StatFs stat = new StatFs(path);
            long blockCount;
            long blockSize;

            // Before API 18 only the int getters exist; their values are widened into the long
            // locals, so the product below is computed in long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // API 18 及以上使用 long 版本的方法
                blockSize = stat.getBlockSizeLong();
                blockCount = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                blockCount = stat.getBlockCount();
            }

            // For example 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes, which needs
            // long.
            return blockCount * blockSize;
        }

    }

    /**
     * Asks the package manager through reflection to free cached data; failures are only printed,
     * and the size label is not recomputed afterwards.
     */
    public void cleanAppCache() {

        Method method;
        Class<?>[] type = {Long.TYPE, IPackageDataObserver.class};
        try {
            // freeStorageAndNotify takes a long byte count and an IPackageDataObserver, matching
            // the type array above.
            method = packageManager.getClass().getMethod("freeStorageAndNotify", type);
            long totalSize = getTotalStorage();
            // Requests free space of nearly the whole partition (total minus one byte), so the
            // system frees as much cached app data as it can toward that target.
            method.invoke(packageManager, totalSize - 1, new ClearCacheObserver());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * Bottom-anchored, full-width dialog offering camera, album or cancel; each button gets its
     * own AvatarPopupClickListener.
     */
    private class AvatarDialog extends AlertDialog {

        public AvatarDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Uses the fragment's inflater field, which is set in onActivityCreated.
            View parent = inflater.inflate(R.layout.pop_up_change_avatar, null);

            setContentView(parent);

            Window dialogWindow = getWindow();
            // Sticks to the bottom edge, fills the width, wraps its height, and uses the home_menu
            // window animation.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.home_menu);

            // 拍照
            parent.findViewById(R.id.take_camera).setOnClickListener(new AvatarPopupClickListener());
            parent.findViewById(R.id.select_image).setOnClickListener(new AvatarPopupClickListener());
            parent.findViewById(R.id.cancel_btn).setOnClickListener(new AvatarPopupClickListener());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds the activity; code that runs after this
        // and uses the field would see null.
        activity = null;

    }

}
