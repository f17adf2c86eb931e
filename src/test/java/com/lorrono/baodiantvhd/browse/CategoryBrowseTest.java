/*
 * Drives the category browsing screens of MainFragmentActivity under Robolectric against the test
 * backend: the category tabs, the more-categories popup, the type tabs of a category page and its
 * paged series grid. Each test builds a fresh activity in setUp, clicks real views, then waits
 * with TestSupport.idleUntil until the fragments and lists show the expected titles. The private
 * helpers find the category page in R.id.content, the visible type page among its child fragments,
 * and the title cells of that page's grid. Tests that shrink Constant.pageSize rely on tearDown
 * setting it back to 20, since the field is static and every later test reads it.
 */
package com.lorrono.baodiantvhd.browse;

import static com.lorrono.baodiantvhd.browse.BrowseTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.BackendServer;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.adapter.CategoryDetailAdapter;
import com.lorrono.baodiantvhd.adapter.SeriesGridAdapter;
import com.lorrono.baodiantvhd.fragment.CategoryDetailFragment;
import com.lorrono.baodiantvhd.json.entity.Constant;
import com.lorrono.baodiantvhd.json.entity.ImageUrls;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.view.PagerSlidingTabStrip;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class CategoryBrowseTest {

    /**
     * The four title cells of one grid row; passing them to texts keeps footer text and other
     * labels out of the title lists.
     */
    static final int[] TITLES = {R.id.item_series_title_one, R.id.item_series_title_two,
            R.id.item_series_title_three, R.id.item_series_title_four};

    private MainFragmentActivity activity;

    @Before
    public void setUp() {
        // Order matters: setup() on the activity controller runs create, start and resume, so
        // anything the screens load while starting must already find the backend running and
        // reset.
        BackendServer.start();
        BackendServer.reset();
        activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
        // The field is static, so a test that shrinks it would otherwise change paging for every
        // test run after it.
        Constant.pageSize = 20;
    }

    private CategoryDetailFragment categoryPage() {
        // Null until a category tab or link has replaced the home page in R.id.content, which the
        // wait conditions below use to detect the switch.
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        return f instanceof CategoryDetailFragment ? (CategoryDetailFragment) f : null;
    }

    /** The type page the category page shows now (the pager's primary item). */
    private Fragment currentTypePage() {
        // getFragments can hold null slots, and a fragment whose view is not yet created cannot be
        // read, hence both checks; the user-visible hint marks the pager's primary page. Null if
        // no page qualifies yet.
        for (Fragment f : categoryPage().getChildFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private List<String> gridTitles() {
        Fragment page = currentTypePage();
        // An empty list while no type page is shown lets wait conditions be evaluated before the
        // page exists.
        return page == null ? Arrays.<String>asList() : texts(page.getView().findViewById(R.id.category_detail_list), TITLES);
    }

    private boolean showsOnly(String... titles) {
        // Set equality ignores the order of the cells, and the size check rejects duplicates: grid
        // titles A, A, B against A, B give equal sets but sizes 3 and 2, so the answer is false.
        return new HashSet<>(gridTitles()).equals(new HashSet<>(Arrays.asList(titles))) && gridTitles().size() == titles.length;
    }

    private int tabColour(int id) {
        // Assumes the view's background is a plain ColorDrawable; any other drawable throws a
        // ClassCastException here.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void categoryTabListsItsSeriesLoadsTheNextPageOnScrollAndOpensOne() {
        // With two series per page, four titles on screen prove that a second page was requested
        // and appended to the first.
        Constant.pageSize = 2;
        activity.findViewById(R.id.tab_1).performClick();
        // page 1 brings two series; the grid asks for page 2 when its scroll reaches the end
        TestSupport.idleUntil(() -> categoryPage() != null && currentTypePage() != null
                && showsOnly("星河彼岸", "雾城疑案", "笑傲夏日", "极速追击"));
        assertEquals(16, categoryPage().getCategoryId());
        assertEquals(ContextCompat.getColor(activity, R.color.tab_background_color_selected), tabColour(R.id.tab_1));

        // the last page is reached: scrolling to the end says there is no more
        ListView grid = currentTypePage().getView().findViewById(R.id.category_detail_list);
        ((AbsListView.OnScrollListener) currentTypePage()).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Calling the fragment's own OnScrollListener with the idle state plays the part of a user
        // reaching the end; since every series is already loaded, the footer must then carry the
        // no-more text.
        assertTrue(texts(grid).contains("没有更多了"));

        // findViewById returns the first row's first cell; the test does not fix which of the four
        // series sits there, so the intent's id is checked against all four.
        grid.findViewById(R.id.item_one_layout).performClick();
        // Robolectric records the started intent instead of launching the activity, so it is read
        // back here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(Arrays.asList(101, 102, 103, 104).contains(started.getIntExtra("serie_id", 0)));
        assertTrue(started.hasExtra("current_video"));
    }

    /** Opens 音乐 from the more-categories popup: 17 series, in three pages of 8. */
    private ListView openMusic() {
        // Eight per page splits the 17 music series into pages of 8, 8 and 1, that is rows of four
        // giving two, two and one rows; the tests below depend on the last page holding a single
        // series.
        Constant.pageSize = 8;
        activity.findViewById(R.id.tab_category_more_rl).performClick();
        // The popup is reached through the application shadow's latest popup window, since it is
        // not part of the activity's view tree.
        ListView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.category_list);
        TestSupport.idleUntil(() -> texts(popup).size() == 3);
        // The popup's first row holds three category cells; the third one is the music category.
        popup.getChildAt(0).findViewById(R.id.tab_category_three_rl).performClick();
        // Only the first title is awaited; later pages arrive by scrolling.
        TestSupport.idleUntil(() -> categoryPage() != null && currentTypePage() != null && gridTitles().contains("现场音乐会 1"));
        return currentTypePage().getView().findViewById(R.id.category_detail_list);
    }

    @Test
    public void afterAPullToRefreshScrollingStillReachesTheLastPage() throws Exception {
        ListView grid = openMusic();
        // 17 series come in three pages of two, two and one rows
        scrollUntilShown(grid, "现场音乐会 17");

        // back at the top, pulled down: the page's own pull handler (the pull animation cannot
        // run on Robolectric's paused clock)
        grid.setSelection(0);
        // setSelection takes effect on a later layout pass, so the test waits for the first
        // visible position to reach 0 before pulling.
        TestSupport.idleUntil(() -> grid.getFirstVisiblePosition() == 0);
        PtrFrameLayout frame = currentTypePage().getView().findViewById(R.id.fragment_ptr_home_ptr_frame);
        // mPtrHandler is private in PtrFrameLayout, so reflection reads the handler the page
        // registered, and its onRefreshBegin is called as a finished pull would call it.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        // The grid's adapter is a HeaderViewListAdapter because the list carries header or footer
        // views; the series adapter it wraps holds the data list.
        SeriesGridAdapter adapter = (SeriesGridAdapter) ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter();
        // Kept by reference: the wait below compares identity, so it ends only when the refresh
        // installs a new list object, not when the old one changes in place.
        List<?> before = adapter.getCategoryDetailInfo();
        ((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
        // page 1 comes back as a new list
        TestSupport.idleUntil(() -> adapter.getCategoryDetailInfo() != before);
        // Scrolling to the last series again checks that after the refresh, scrolling still
        // requests pages 2 and 3 up to the seventeenth series.
        scrollUntilShown(grid, "现场音乐会 17");
    }

    @Test
    public void aPageThatFailedIsAskedForAgainOnTheNextSwipe() {
        // the backend can't be reached once the first page is in, until the test says so
        int[] state = {0}; // 0 before the first page, 1 down, 2 back
        // state is a one-element array so the lambda can change it; the supplier handed to
        // unreachableBackend answers true while the backend should look down. It moves from 0 to 1
        // once the music grid holds more than one entry, so the first page loads and the next
        // fails, and the test sets 2 to let requests through again.
        ApplicationContext.mContext = TestSupport.unreachableBackend(ApplicationContext.mContext, () -> {
            if (state[0] == 0 && categoryPage() != null && currentTypePage() != null
                    && ((ListView) currentTypePage().getView().findViewById(R.id.category_detail_list)).getCount() > 1) {
                // The move to 1 happens once: with state at 1 or 2 the first check fails, so later
                // evaluations never reset it.
                state[0] = 1;
            }
            return state[0] == 1;
        });
        ListView grid = openMusic();
        // The failed page leaves the footer asking for an upward swipe to retry.
        TestSupport.idleUntil(() -> texts(grid).contains("加载失败,上滑重试"));
        // the footer asks for a swipe: the swipe asks for the page again
        state[0] = 2;
        ((AbsListView.OnScrollListener) currentTypePage()).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // With the backend reachable again, the retried request and the pages after it must bring
        // the list down to the last series.
        scrollUntilShown(grid, "现场音乐会 17");
    }

    /**
     * Builds a series with an empty image set; only series made withVideo get a video, titled
     * "video " plus the id, which is the text the adapters put in a cell.
     */
    private static Serie serie(int id, boolean withVideo) {
        Serie serie = new Serie();
        serie.setId(id);
        serie.setIcon(new ImageUrls());
        if (withVideo) {
            TomatoVideo video = new TomatoVideo();
            video.setTitle("video " + id);
            serie.setVideo(video);
        }
        return serie;
    }

    @Test
    public void aRecycledRowHidesTheCellsWhoseSeriesHaveNoVideo() {
        // A bare ListView serves as the parent argument; the adapters are called directly and
        // their rows are never attached to it.
        ListView list = new ListView(activity);
        ArrayList<Serie> full = new ArrayList<>(Arrays.asList(serie(1, true), serie(2, true), serie(3, true), serie(4, true)));
        ArrayList<Serie> gaps = new ArrayList<>(Arrays.asList(serie(5, false), serie(6, true), serie(7, false), serie(8, false)));
        // the category grid, and the search results
        SeriesGridAdapter grid = new SeriesGridAdapter(activity, list);
        grid.setCategoryDetailInfo(full);
        // A row is first filled from four series that all have videos, then reused as convertView
        // for series 5 to 8, where only 6 has one: only cell two may show text, so the full row's
        // leftovers must be hidden.
        View row = grid.getView(0, null, list);
        grid.setCategoryDetailInfo(gaps);
        assertEquals(Arrays.asList("video 6"), texts(grid.getView(0, row, list), TITLES));
        // The search results adapter must handle the same recycled row the same way.
        CategoryDetailAdapter results = new CategoryDetailAdapter(activity, list);
        results.setCategoryDetailInfo(full);
        row = results.getView(0, null, list);
        results.setCategoryDetailInfo(gaps);
        assertEquals(Arrays.asList("video 6"), texts(results.getView(0, row, list), TITLES));
        // Reads the convertView that was passed in, so this check holds only if the adapter fills
        // and returns that same row; series 5 has no video, so its cell is INVISIBLE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_one_layout).getVisibility());
    }

    static void scrollUntilShown(ListView list, String title) {
        // Each evaluation of the condition scrolls by one list height before looking, so repeated
        // checks move the list downward and the end-of-list loading keeps adding pages until the
        // title appears in a title cell.
        TestSupport.idleUntil(() -> {
            list.scrollListBy(list.getHeight());
            return texts(list, TITLES).contains(title);
        });
    }

    @Test
    public void typeTabsShowEachTypeOfTheCategory() {
        activity.findViewById(R.id.tab_1).performClick();
        // Four titles mark the first type page as loaded before the tab strip is read.
        TestSupport.idleUntil(() -> categoryPage() != null && currentTypePage() != null && gridTitles().size() == 4);
        PagerSlidingTabStrip tabs = categoryPage().getView().findViewById(R.id.category_tabs);
        assertEquals(Arrays.asList("全部", "最热", "爱情", "动作", "喜剧", "悬疑"), texts(tabs));

        // The strip's first child is the row of tab views, so child 5 is the sixth tab.
        ViewGroup tabRow = (ViewGroup) tabs.getChildAt(0);
        tabRow.getChildAt(5).performClick();
        TestSupport.idleUntil(() -> showsOnly("星河彼岸", "雾城疑案"));
        // The selected tab's text turns white while the first tab, now unselected, takes the other
        // asserted colour.
        assertEquals(0xFFFFFFFF, ((android.widget.TextView) tabRow.getChildAt(5)).getCurrentTextColor());
        assertEquals(0xFFFF777F, ((android.widget.TextView) tabRow.getChildAt(0)).getCurrentTextColor());

        // the top bar's history button opens the watch history
        categoryPage().getView().findViewById(R.id.top_history).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aHomeSectionsMoreOpensItsCategoryPageAndHighlightsItsTab() {
        View home = activity.findViewById(R.id.content);
        // More than ten list entries means the home feed has loaded its sections.
        TestSupport.idleUntil(() -> BrowseTestSupport.find(home, ListView.class) != null
                && BrowseTestSupport.find(home, ListView.class).getCount() > 10);
        ListView feed = BrowseTestSupport.find(home, ListView.class);
        // Jumping to the last entry brings the final section's header row, with its more link,
        // into the laid-out children that lastMoreLink scans.
        feed.setSelection(feed.getCount() - 1);
        // the last section's header row: "综艺：周末欢乐" and its "more" link
        TestSupport.idleUntil(() -> BrowseTestSupport.texts(feed).contains("综艺：周末欢乐") && lastMoreLink(feed) != null);
        lastMoreLink(feed).performClick();
        TestSupport.idleUntil(() -> categoryPage() != null && currentTypePage() != null && gridTitles().size() == 4);
        // That section's more link opens its category page, whose tab is the fourth one.
        assertEquals(83485, categoryPage().getCategoryId());
        assertEquals(ContextCompat.getColor(activity, R.color.tab_background_color_selected), tabColour(R.id.tab_4));
    }

    @Test
    public void morePopupFallsBackToTheLastListWhenOfflineAndClosesOnABackgroundTap() {
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before being cleared, so the second open can put the same
        // NetworkInfo back.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        activity.findViewById(R.id.tab_category_more_rl).performClick();
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Offline, the popup container shows only the load failure text.
        assertEquals(Arrays.asList("加载失败，请检查网络"), texts(first.getContentView().findViewById(R.id.category_popup_rl)));
        closeByBackgroundTap(first);

        shadowOf(network).setActiveNetworkInfo(online);
        activity.findViewById(R.id.tab_category_more_rl).performClick();
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Back online, the list loads its three categories, which the popup keeps for later opens.
        TestSupport.idleUntil(() -> texts(second.getContentView().findViewById(R.id.category_list)).size() == 3);
        closeByBackgroundTap(second);

        shadowOf(network).setActiveNetworkInfo(null);
        activity.findViewById(R.id.tab_category_more_rl).performClick();
        PopupWindow third = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Offline again, the popup shows the three categories from the last successful load
        // instead of the failure text.
        TestSupport.idleUntil(() -> texts(third.getContentView().findViewById(R.id.category_list))
                .equals(Arrays.asList("纪录片", "体育", "音乐")));
    }

    @Test
    public void morePopupSaysTheLoadFailedWhenTheBackendCannotBeReached() {
        // Here the network is up but the backend cannot be reached, and the popup shows the same
        // failure text as when offline.
        ApplicationContext.mContext = TestSupport.unreachableBackend(ApplicationContext.mContext);
        activity.findViewById(R.id.tab_category_more_rl).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TestSupport.idleUntil(() -> texts(popup.findViewById(R.id.category_popup_rl)).equals(Arrays.asList("加载失败，请检查网络")));
    }

    private static void closeByBackgroundTap(PopupWindow popup) {
        View background = popup.getContentView().findViewById(R.id.category_popup_background);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (5, 5) on the background view is the tap that starts the popup's
        // closing.
        background.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // the fade-out runs 100 ms, then the window closes
        for (int i = 0; i < 20 && popup.isShowing(); i++) {
            // Advancing the paused main looper 20 ms at a time for at most 20 steps allows 400 ms,
            // four times the fade; the loop stops as soon as the window closes, and the assertion
            // fails if it never does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(popup.isShowing());
    }

    private static View lastMoreLink(ListView feed) {
        // Scans only rows currently laid out, since getChildCount counts the list's visible
        // children, and keeps the last shown more link, so the lowest section on screen wins; null
        // if none is shown.
        View link = null;
        for (int i = 0; i < feed.getChildCount(); i++) {
            View found = feed.getChildAt(i).findViewById(R.id.item_go_more);
            link = found != null && found.isShown() ? found : link;
        }
        return link;
    }

    @Test
    public void moreCategoriesPopupListsTheOtherCategoriesAndOpensOne() {
        activity.findViewById(R.id.tab_category_more_rl).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.category_list);
        // The popup's content loads asynchronously; three texts mean the category list is filled.
        TestSupport.idleUntil(() -> texts(list).size() == 3);
        // the six categories that have their own tab are left out
        assertEquals(Arrays.asList("纪录片", "体育", "音乐"), texts(list));

        // The first cell of the first row opens the first listed category.
        list.getChildAt(0).findViewById(R.id.tab_category_one_rl).performClick();
        // its one series (山川之间) shows its latest episode's title
        TestSupport.idleUntil(() -> categoryPage() != null && currentTypePage() != null && showsOnly("山川之间 第6集"));
        assertEquals(90001, categoryPage().getCategoryId());
        // the row's three unused cells stay empty
        View row = ((ListView) currentTypePage().getView().findViewById(R.id.category_detail_list)).getChildAt(0);
        // One series fills only the first cell; the other cells are made INVISIBLE, not removed.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_two_layout).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_four_layout).getVisibility());
        // a category without a tab of its own highlights "more"
        assertEquals(ContextCompat.getColor(activity, R.color.tab_background_color_selected),
                tabColour(R.id.tab_category_more_rl));

        // opened again, the popup marks the category on show
        activity.findViewById(R.id.tab_category_more_rl).performClick();
        // Reopening creates a new popup, read again through the latest popup window.
        ListView again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.category_list);
        TestSupport.idleUntil(() -> texts(again).size() == 3);
        View cells = again.getChildAt(0);
        // The open category's cell is marked with the light grey background while the other cells
        // keep white.
        assertEquals(ContextCompat.getColor(activity, R.color.light_grey),
                ((ColorDrawable) cells.findViewById(R.id.tab_category_one_rl).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(activity, R.color.white),
                ((ColorDrawable) cells.findViewById(R.id.tab_category_two_rl).getBackground()).getColor());
    }
}
