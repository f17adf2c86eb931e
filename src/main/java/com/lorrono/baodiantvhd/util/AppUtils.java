/*
 * Static helpers: network state from ConnectivityManager, toasts placed by gravity and offset,
 * number and time text, density-based pixel sizes, a cached BitmapUtils, circle cropping, a list
 * paging footer, MD5 hashing, a push on/off flag and external storage checks. The network, toast,
 * size and image-loader helpers read ApplicationContext.mContext, and the push helpers read
 * ApplicationContext.sharepre, so these must be set before those calls. All toast variants funnel
 * into toast, which moves to the main thread when needed.
 */
package com.lorrono.baodiantvhd.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;

import java.io.File;
import java.security.MessageDigest;

/**
 * 通用工具: network state, toasts, number/time text, dp conversion, shared image loader, list
 * footer, MD5, push settings, storage.
 */
public class AppUtils {

    private static final String PUSH_STATE = "push_state";

    /**
     * One loader shared by all callers; bitmapUtilsContext records which context built it, and
     * getBitmapUtils rebuilds it when ApplicationContext.mContext has been replaced.
     */
    private static BitmapUtils bitmapUtils;

    private static Context bitmapUtilsContext;

    /**
     * Created on the first toast requested from a non-main thread and reused afterwards.
     */
    private static Handler mainHandler;

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWiFi() {
        NetworkInfo info = activeNetwork();
        // Needs both a connected state and the WiFi type; a connected mobile network returns
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationContext.mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service and no active network both give null, which both callers treat
        // as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static void showToast(String msg) {
        // Offsets are in px: the toast sits 64 dp above the bottom, e.g. 128 px at density 2.
        toast(msg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dip2px(64));
    }

    public static void showToastFromBottom(String msg) {
        toast(msg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dip2px(20));
    }

    public static void showToastFromThreeBottom(String msg) {
        // Lifts the toast above the bottom by a third of ApplicationContext.dHeight.
        toast(msg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ApplicationContext.dHeight / 3);
    }

    public static void showToastFromCenter(String msg) {
        toast(msg, Gravity.CENTER, 0, 0);
    }

    public static void showToastFromRight(String msg) {
        // With RIGHT gravity the x offset is measured in from the right edge.
        toast(msg, Gravity.CENTER_VERTICAL | Gravity.RIGHT, dip2px(40), 0);
    }

    private static void toast(final String msg, final int gravity, final int x, final int y) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(ApplicationContext.mContext, msg, Toast.LENGTH_SHORT);
                toast.setGravity(gravity, x, y);
                toast.show();
            }
        };
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper, so the call returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(show);
        }
    }

    /** Counts as text: below 10000 as is, else in 万 with one decimal (12345 -> "1.2万"). */
    public static String formatInt(int count) {
        // Float division with one decimal: 12345 gives 1.2345, shown as "1.2万"; 99999 rounds up to
        // "10.0万".
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format("%.1f万", count / 10000f);
    }

    /** Seconds as "mm:ss". */
    public static String formatMMss(int seconds) {
        // Minutes are not capped at 59: 3725 seconds gives "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int dip2px(float dp) {
        float scale = ApplicationContext.mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to nearest: 20 dp at density 1.33 is
        // 26.6, plus 0.5 is 27.1, giving 27.
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = ApplicationContext.mContext.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = ApplicationContext.mContext.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static BitmapUtils getBitmapUtils() {
        if (bitmapUtils == null || bitmapUtilsContext != ApplicationContext.mContext) {
            bitmapUtilsContext = ApplicationContext.mContext;
            bitmapUtils = new BitmapUtils(ApplicationContext.mContext);
        }
        return bitmapUtils;
    }

    /** Crops the bitmap to a circle of its shorter side. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // The output is a square of the shorter side, e.g. 100x100 for a 200x100 bitmap.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Shifting by half the excess centres the crop: for 200x100 the canvas moves left 50, so
        // the circle at (100, 50) with radius 50 lands at (50, 50) in the output, painted from the
        // source pixels under it.
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return output;
    }

    /**
     * Adds the paging footer (tag "footview", with R.id.footer_tip_tv and R.id.footer_bar) to the
     * list, hidden until the list pages.
     */
    public static void addListviewFooter(Activity activity, ListView listView, View.OnClickListener listener) {
        View footer = activity.getLayoutInflater().inflate(R.layout.listview_footer, listView, false);
        // The footer starts hidden and carries the tag and ids that paging code looks up.
        footer.setTag("footview");
        footer.setVisibility(View.GONE);
        if (listener != null) {
            footer.setOnClickListener(listener);
        }
        // false makes the footer unselectable as a list item; clicks still reach the listener set
        // on the view.
        listView.addFooterView(footer, null, false);
    }

    public static boolean isStringEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Only regular files are deleted; a directory or a missing path returns false.
        return file.isFile() && file.delete();
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String get32MD5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes sign-extending, so each byte gives
                // exactly two hex digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null str, returns "" instead of throwing.
            return "";
        }
    }

    public static void savePushState(boolean on) {
        ApplicationContext.sharepre.edit().putBoolean(PUSH_STATE, on).apply();
    }

    public static boolean getPushState() {
        // The flag reads as on when it has never been saved.
        return ApplicationContext.sharepre.getBoolean(PUSH_STATE, true);
    }

    /** A value the push service stored in the app's preferences ("" when none). */
    public static String getPushData(String key) {
        SharedPreferences sp = ApplicationContext.sharepre;
        return sp == null ? "" : sp.getString(key, "");
    }

    public static boolean isExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on external storage. */
    public static long getAvailableExternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The long getters keep block count times block size in long arithmetic.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
