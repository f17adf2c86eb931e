/*
 * Sets up process-wide state when the app starts and keeps it in public static fields that other
 * classes read directly. onCreate first checks the process name and returns at once in any process
 * whose name contains "bdservice", so there every static below keeps its initial value. Elsewhere
 * it caches the context, the screen size and the preferences file. It then starts TCAgent, the
 * image loader, the emoticon list, ZhugeSDK and, outside debug mode, crash reporting.
 */
package com.lorrono.baodiantvhd;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lorrono.baodiantvhd.json.entity.CategoryType;
import com.lorrono.baodiantvhd.json.entity.FaceList;
import com.lorrono.baodiantvhd.json.entity.User;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplicationContext extends Application {

    public static ArrayList<CategoryType> categoryTypeList = new ArrayList<CategoryType>();

    /**
     * Screen size, cached once in onCreate from AppUtils; it stays 0 in the bdservice process.
     */
    public static int dWidth, dHeight;

    public static Context mContext;

    // 表情列表
    public static FaceList faceList;

    // 表情转义map
    public static HashMap<String, String> faceMap = new HashMap<String, String>();

    /**
     * The logged-in user; the list activities in this document treat null as not logged in and
     * show their empty state.
     */
    public static User user;

    public static boolean isCanSendImage = true;

    /**
     * The private preferences file baodiantv_data, opened in onCreate; it is null until then and
     * in the bdservice process.
     */
    public static SharedPreferences sharepre;

    /**
     * Read once in onCreate: false turns Logger output off and starts crash reporting, true
     * enables logging and skips crash reporting.
     */
    public static boolean isDebug = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // bdservice 进程不做初始化
        String processName = getProcessName(getApplicationContext());
        // getProcessName gives an empty string when no running process matches, so that case takes
        // the full initialization path.
        if (processName.contains("bdservice")) {
            return;
        }

        //如果你需要查看日志， 修改这里就可以了
        Logger.setDebug(isDebug);

        // Must be set before the preferences, TCAgent, image loader and ZhugeSDK calls below,
        // which all receive it.
        mContext = getApplicationContext();

        dWidth = AppUtils.getScreenWidth();
        dHeight = AppUtils.getScreenHeight();

        //Data Register
        sharepre = mContext.getSharedPreferences("baodiantv_data", Context.MODE_PRIVATE);

        //TCAgent
        TCAgent.LOG_ON = false;
        TCAgent.init(mContext);

        // Universal-Image-Loader
        initImageLoader(mContext);

        /**
         * 表情加载-start*
         */
        initFaceList();
        /**
         * 表情加载-end*
         */

        /**
         * 诸葛统计
         */
        ZhugeSDK.getInstance().disablePhoneNumber(true);
        ZhugeSDK.getInstance().disableAccounts(true);
        ZhugeSDK.getInstance().setDebug(false);
        ZhugeSDK.getInstance().init(mContext);

        if (!isDebug) {
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        }
    }

    /**
     * Finds this process's name by matching its pid against the running processes that
     * ActivityManager reports.
     */
    private String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String process = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return process;
    }

    /**
     * Has to run before ImageLoader.getInstance() displays anything. It uses a weak-reference
     * memory cache, keeps only one size of each image in memory, and runs three loader threads.
     */
    public static void initImageLoader(Context context) {
        // 显示图片的配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 表情加载
     */
    private void initFaceList() {
        // The delete button drawable is set before the config file is loaded into the new list.
        faceList = new FaceList();
        faceList.setDelBtnPicResId(R.drawable.delete_button);
        faceList.loadConfigFile(this, "FaceConfig.dat");
    }
}
