/*
 * Tests the promotion page that a home banner opens in the full-screen container
 * R.id.real_first_content: its WebView page, its share bridge and the file chooser the page can
 * open. Every test builds the activity against the started backend, taps the banner carousel
 * through openPromotionFromTheBanners and waits for PromoteUrlFragment. The share test calls the
 * page's JavaScript interface object by reflection, as the page itself would, and the chooser
 * tests call the WebChromeClient directly with Params, collecting what the page would receive in a
 * list.
 */
package com.lorrono.baodiantvhd.browse;

import static com.lorrono.baodiantvhd.browse.BrowseTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.fragment.HomeFragment;
import com.lorrono.baodiantvhd.fragment.MainFragment;
import com.lorrono.baodiantvhd.fragment.PromoteUrlFragment;
import com.lorrono.baodiantvhd.view.banner.LoopViewPager;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PromoteTest {

    private MainFragmentActivity activity;

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
        activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    private Fragment fullScreenPage() {
        // Whatever fragment fills the full-screen container; the tests check its type to tell
        // which page is open.
        return activity.getSupportFragmentManager().findFragmentById(R.id.real_first_content);
    }

    private WebView webView() {
        return fullScreenPage().getView().findViewById(R.id.webview);
    }

    /** Taps the home banner carousel left of its centre page, which opens the banner before it. */
    private void openPromotionFromTheBanners() {
        // The carousel's adapter must hold four pages before it is tapped.
        TestSupport.idleUntil(() -> find(activity.findViewById(R.id.content), LoopViewPager.class) != null
                && find(activity.findViewById(R.id.content), LoopViewPager.class).getAdapter().getCount() == 4);
        LoopViewPager banners = find(activity.findViewById(R.id.content), LoopViewPager.class);
        assertEquals(0, banners.getCurrentItem());
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, x 5 and y 20, 50 ms apart make a tap on the carousel's
        // left edge rather than a drag.
        banners.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 20, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 20, 0));
        // a single tap is confirmed once the double-tap time has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The 400 ms of looper time advanced above exceed the platform's 300 ms double-tap
        // timeout, so the tap is delivered as a single tap before the page is awaited.
        TestSupport.idleUntil(() -> fullScreenPage() instanceof PromoteUrlFragment);
    }

    @Test
    public void aBannerWithAPromoteUrlOpensThePromotionPageWhichSharesThroughThePage() throws Exception {
        openPromotionFromTheBanners();
        assertEquals("冬季观影活动", ((TextView) fullScreenPage().getView().findViewById(R.id.title)).getText().toString());
        String pageUrl = shadowOf(webView()).getLastLoadedUrl();
        // The page comes from the local test server on a varying port, so only the prefix and the
        // path are checked, with pageUrl as the failure message.
        assertTrue(pageUrl, pageUrl.startsWith("http://127.0.0.1:") && pageUrl.endsWith("/promote/4"));
        // JavaScript must be enabled, since sharing runs script in the page.
        assertTrue(webView().getSettings().getJavaScriptEnabled());

        // share asks the page for its share data; the page hands it to the "local_obj" bridge
        fullScreenPage().getView().findViewById(R.id.share_btn).performClick();
        assertEquals("javascript:window.local_obj.handleShareData(JSON.stringify(getShareData()));",
                shadowOf(webView()).getLastLoadedUrl());
        // The shadow returns the object registered under local_obj; calling its handleShareData by
        // reflection does what the page's script would do.
        Object bridge = shadowOf(webView()).getJavascriptInterface("local_obj");
        Method handle = bridge.getClass().getMethod("handleShareData", String.class);
        // setAccessible lets the call work even when the bridge's class is not public.
        handle.setAccessible(true);
        handle.invoke(bridge, "{\"title\":\"冬季观影活动\",\"desc\":\"冬季观影活动\",\"imgUrl\":\"" + pageUrl
                + ".png\",\"link\":\"" + pageUrl + "\"}");
        // Idling the main looper lets any work the bridge posted there run before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share != null && share.isShowing());

        // share data without a link opens nothing
        share.dismiss();
        // Without a link field no new dialog appears: the latest dialog is still the dismissed
        // share dialog.
        handle.invoke(bridge, "{\"title\":\"t\",\"desc\":\"d\",\"imgUrl\":\"i\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == share && !share.isShowing());

        // Back returns to the main fragment with the home page in its content area.
        fullScreenPage().getView().findViewById(R.id.back_btn).performClick();
        TestSupport.idleUntil(() -> fullScreenPage() instanceof MainFragment
                && activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
    }

    @Test
    public void thePagesFileInputIsAnsweredByTheCameraOrNothingOnCancel() {
        openPromotionFromTheBanners();
        WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
        // answers gathers every value passed to the page's callback, so its size counts how often
        // the page was answered.
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> page = answers::add;

        chrome.onShowFileChooser(webView(), page, new Params());
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Cancelling the chooser answers the page once, with null.
        chooser.findViewById(R.id.cancel_btn).performClick();
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        // without storage for the photo the camera is not offered
        chrome.onShowFileChooser(webView(), page, new Params());
        // Storage is not mounted yet, so the camera choice only shows a toast and starts no
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.take_camera).performClick();
        assertEquals("请插入sd卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same chooser dialog is still the latest one and is tapped again once storage is
        // mounted.
        ShadowDialog.getLatestDialog().findViewById(R.id.take_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo file is created before the camera starts, so it already exists on disk.
        assertTrue(new File(photo.getPath()).isFile());
        // The result intent is null: the answer comes from the prepared output file and arrives as
        // the second entry.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, answers.size());
        assertEquals(photo, answers.get(1)[0]);
    }

    @Test
    public void aPhotoFileThatCouldNotBeMadeAnswersThePageWithNothing() throws Exception {
        openPromotionFromTheBanners();
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), answers::add, new Params());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the pictures folder is one where no file can be made (the kernel's /proc)
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The existing folder is deleted first because createSymbolicLink fails when its path
        // already exists.
        pictures.delete();
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
        ShadowDialog.getLatestDialog().findViewById(R.id.take_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With no file to write to, the camera intent carries no output URI, and after the result
        // the page is answered once with null.
        assertNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    /** What the WebView passes for an {@code <input type="file" accept="image/*">}. */
    private static class Params extends WebChromeClient.FileChooserParams {
        /**
         * Only the abstract methods are filled in: open mode, an image accept type, capture off,
         * and null for the title, the filename hint and createIntent.
         */
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return null;
        }
    }
}
