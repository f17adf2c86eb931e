/*
 * Drives the home page of the main activity against the test backend in a large landscape
 * configuration, and checks what the page shows and where taps lead. Each test builds the activity
 * through open() and waits on view state before asserting, because the feed, banners and online
 * count are not there when setup returns. The waited-on state is adapter counts, visibility or
 * text. Rows are read back by rendering them from the list's adapter and collecting their visible
 * texts with Screens. One test swaps the application context for an unreachable one and restores
 * it, and another turns the active network off to read the saved feed.
 */
package com.lorrono.baodiantvhd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.adapter.HomeItemAdapter;
import com.lorrono.baodiantvhd.json.entity.HomeItem;
import com.lorrono.baodiantvhd.json.entity.ImageUrls;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.util.FileUtils;
import com.lorrono.baodiantvhd.view.banner.LoopViewPager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** The home page: banners, feed, online count, the error state with retry, the offline cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class HomeTest {

    /**
     * The activity under test, set by open(); a test that calls open() twice asserts on the second
     * instance.
     */
    private MainFragmentActivity main;

    @Before
    public void setUp() {
        // The backend is reset right after starting, so each test begins from its reset state.
        BackendServer.start();
        BackendServer.reset();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    private void open() {
        // setup() takes the activity through create, start and resume; callers still wait on the
        // list afterwards, since its rows are not filled in when setup returns.
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.home_listview);
    }

    private TextView tip() {
        return (TextView) main.findViewById(R.id.tip_no_data);
    }

    /** The texts of the feed's rows (header rows and the titles of the four cells). */
    private String feedText() {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = list().getAdapter();
        // The adapter count includes header and footer views, so the loop starts after the headers
        // and stops before the footers; with 1 header, 1 footer and a count of 6 it renders
        // positions 1 to 4.
        for (int i = list().getHeaderViewsCount(); i < adapter.getCount() - list().getFooterViewsCount(); i++) {
            // Each row is built fresh with a null convertView, so no recycled view can carry text
            // left over from another position.
            sb.append(Screens.texts(adapter.getView(i, null, list()))).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void showsTheBackendsBannersFeedAndOnlineCount() {
        open();
        // The count includes header views, so waiting for more than one row waits for content
        // beyond a lone header.
        TestSupport.idleUntil(() -> list().getAdapter().getCount() > 1);
        LoopViewPager pager = (LoopViewPager) main.findViewById(R.id.topstories_pager);
        // The test expects four banners, compared with the count the pager's adapter reports.
        TestSupport.idleUntil(() -> pager.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.topstories_pager_container).getVisibility());
        assertTrue(Screens.texts(pager).contains("长安风月 第二季热播中"));

        String feed = feedText();
        assertTrue(feed, feed.contains("热播推荐：今日最热"));
        assertTrue(feed, feed.contains("电影：独家首映"));
        // Once data has shown, both the loading layout and the no-data tip must be gone.
        assertEquals(View.GONE, main.findViewById(R.id.load_layout).getVisibility());
        assertEquals(View.GONE, tip().getVisibility());

        TextView online = (TextView) main.findViewById(R.id.online_count);
        // The online count gets its own wait rather than being read at once, since its text may
        // not be set when the feed is.
        TestSupport.idleUntil(() -> online.getText().toString().startsWith("当前在线"));
    }

    @Test
    public void bannerPagerLoopsFromTheLastBannerToTheFirst() {
        open();
        LoopViewPager pager = (LoopViewPager) main.findViewById(R.id.topstories_pager);
        TestSupport.idleUntil(() -> pager.getAdapter().getCount() == 4);
        // Setting items without smooth scrolling makes the change immediate, so the neighbours can
        // be read at once: from item 3 of 4 the next is 0, and from 0 the previous is 3.
        pager.setCurrentItem(3, false);
        assertEquals(0, pager.getNextItem());
        pager.setCurrentItem(0, false);
        assertEquals(3, pager.getPreItem());
        // one step on from the last banner reaches the copy of the first, then the first itself
        pager.setCurrentItem(4, false);
        // Outer position 4 wraps to banner 0 while the inner pager sits at 1, so inner positions
        // run one ahead of banner indexes.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, pager.getInnerCurrentItem());
    }

    @Test
    public void aSerieWithoutAVideoInAPlainCategoryShowsItsOwnTitle() {
        open();
        TestSupport.idleUntil(() -> list().getAdapter().getCount() > 1);
        // A serie with a title and an empty ImageUrls but no video is placed in category 3 as the
        // list's only row.
        Serie serie = new Serie();
        serie.setTitle("没有视频的剧集");
        serie.setIcon(new ImageUrls());
        HomeItem row = new HomeItem();
        row.setCategoryId(3);
        row.setSerieOne(serie);
        // The list's adapter wraps the real one to carry header views; the rows are set on the
        // inner HomeItemAdapter, where position 0 is then the new row.
        HomeItemAdapter adapter = (HomeItemAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
        adapter.setHomeInfos(new ArrayList<>(Arrays.asList(row)));
        // Rendering position 0 of the inner adapter skips the headers, so the text comes only from
        // the row set above.
        assertTrue(Screens.texts(adapter.getView(0, null, list())).contains("没有视频的剧集"));
    }

    @Test
    public void unreachableBackendShowsRetryAndRetryLoadsTheFeed() {
        Context app = ApplicationContext.mContext;
        // The shared application context is swapped before open() so the first load fails; it is
        // restored before the retry tap so that the retry reaches the backend.
        ApplicationContext.mContext = TestSupport.unreachableBackend(app);
        open();
        TestSupport.idleUntil(() -> tip().getVisibility() == View.VISIBLE);
        assertEquals("加载失败，点击重试", tip().getText().toString());

        ApplicationContext.mContext = app;
        tip().performClick();
        // This is checked right after the click and before any idling, so the tap itself must show
        // the loading layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.load_layout).getVisibility());
        TestSupport.idleUntil(() -> list().getAdapter().getCount() > 1);
        assertEquals(View.GONE, tip().getVisibility());
    }

    @Test
    public void offlineShowsTheLastSavedFeed() {
        open();
        File home = new File(FileUtils.getJsonCacheDire(), "home.json");
        // Both cache files must be non-empty before going offline, otherwise the second open would
        // have nothing saved to show.
        TestSupport.idleUntil(() -> home.length() > 0 && new File(FileUtils.getJsonCacheDire(), "banners.json").length() > 0);

        ConnectivityManager cm = (ConnectivityManager) ApplicationContext.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second open() builds a new activity that should warn with a
        // dialog and fall back to the saved feed and its four banners.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        // One idle of the main looper runs the posted work; the saved content is then checked
        // without any wait on the backend.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有可用的网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(feedText().contains("热播推荐：今日最热"));
        assertEquals(4, ((LoopViewPager) main.findViewById(R.id.topstories_pager)).getAdapter().getCount());
    }

    @Test
    public void tappingAFeedCellOpensItsSeries() {
        open();
        TestSupport.idleUntil(() -> list().getAdapter().getCount() > 2);
        // The position is the second data row after the headers; its first cell is the one tapped.
        View row = list().getAdapter().getView(list().getHeaderViewsCount() + 1, null, list());
        row.findViewById(R.id.item_one_layout).performClick();
        // getNextStartedActivity removes the recorded intent as it returns it, so each started
        // activity is read once.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(105, video.getIntExtra("serie_id", 0));
    }

    @Test
    public void tappingTheMiddleBannerOpensItsSeries() {
        open();
        LoopViewPager pager = (LoopViewPager) main.findViewById(R.id.topstories_pager);
        TestSupport.idleUntil(() -> pager.getAdapter().getCount() == 4);
        long t = SystemClock.uptimeMillis();
        // Half the screen width puts the touch on the middle banner, and y 40 keeps it inside the
        // pager's top area.
        float x = ApplicationContext.dWidth / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 40, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 40, 0));
        // Advancing the looper 400 ms lets any handling the pager posts after the up event run
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(105, video.getIntExtra("serie_id", 0));
    }
}
