/*
 * Robolectric tests of the right column of VideoActivity, a ViewPager of three pages
 * (recommendations, chat room, download picker), run against the BackendServer. Setup matches the
 * poster tests: server started and reset, the share-sheet singleton cleared, media playback
 * recorded by Panes.playMedia. Tests move between pages, switch series from a recommendation and
 * check that the hit is reported, and pick episodes on the download page, reading the
 * DownloadService database through queued to see what entered the queue. Network type is set per
 * test, because queuing behaves differently on WiFi and on mobile data.
 */
package com.lorrono.baodiantvhd.panes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.BackendServer;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.download.DownloadInfo;
import com.lorrono.baodiantvhd.download.DownloadService;
import com.lorrono.baodiantvhd.fragment.ChatFragment;
import com.lorrono.baodiantvhd.fragment.ChatRoomFragment;
import com.lorrono.baodiantvhd.fragment.OnlineUsersFragment;
import com.lorrono.baodiantvhd.fragment.RecommendFragment;
import com.lorrono.baodiantvhd.fragment.VideoDownloadFragment;
import com.lorrono.baodiantvhd.fragment.VideoPosterFragment;
import com.lorrono.baodiantvhd.fragment.VideoRightFragment;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.HttpClient;
import com.lorrono.baodiantvhd.util.PopupDialogManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The right column of the video screen: recommendations, chat room and download picker pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class RightPaneTest {

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
        // the app-wide share sheet may still hold a dialog of an earlier test's activity
        ReflectionHelpers.setStaticField(PopupDialogManager.class, "instance", null);
        // The returned list of played addresses is not needed here, but the call still has to be
        // made so the player can open media.
        Panes.playMedia();
    }

    @After
    public void tearDown() {
        // Lets work still queued from this test's activity finish before the next test.
        TestSupport.settle();
    }

    private static ListView recommendList(RecommendFragment recommend) {
        // Recommendations load asynchronously, so this waits until at least one row exists before
        // returning the list.
        ListView list = (ListView) recommend.getView().findViewById(R.id.lv_recommend);
        TestSupport.idleUntil(() -> Panes.rows(list) > 0);
        return list;
    }

    /** Opens the download page through the poster's download button (series 105, 第二季 chosen). */
    private static VideoDownloadFragment openDownloads(VideoPosterFragment poster) {
        // The poster's header holds the download button, and clicking it moves the right pager to
        // page 2, the download picker.
        VideoRightFragment right = Panes.right((VideoActivity) poster.getActivity());
        ListView episodes = (ListView) poster.getView().findViewById(R.id.lv_episode_list);
        View header = episodes.getAdapter().getView(0, null, episodes);
        header.findViewById(R.id.ll_episode_download).performClick();
        // The page change is waited for, not asserted at once.
        TestSupport.idleUntil(() -> ((ViewPager) right.getView()).getCurrentItem() == 2);
        return Panes.page(right, VideoDownloadFragment.class);
    }

    /** The grid cell of the download list that shows the given episode number. */
    private static View cell(ListView list, int row, String number) {
        // Returns the whole cell view and not its label, so clicks land on the cell's own
        // listener.
        ViewGroup group = (ViewGroup) Panes.row(list, row);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (number.equals(Panes.text(group.getChildAt(i), R.id.tv_title))) {
                return group.getChildAt(i);
            }
        }
        // Fails with the number asked for when the row has no such cell.
        throw new AssertionError("no cell " + number);
    }

    private static DownloadInfo queued(int videoId) {
        try {
            // Looks up the queued download by its video_id column; findFirst returns null when no
            // row matches, which tests read as not queued.
            return DownloadService.getDownloadManager(ApplicationContext.mContext).getDb()
                    .findFirst(Selector.from(DownloadInfo.class).where("video_id", "=", videoId));
        } catch (Exception e) {
            // Database errors become an AssertionError, so this helper can be used inside
            // assertions and lambdas.
            throw new AssertionError(e);
        }
    }

    @Test
    public void rightPagerReachesTheChatRoomWhosePagesExist() {
        // The right pager has 3 pages; the chat-room switch on the recommendations page moves it
        // to page 1.
        VideoActivity activity = Panes.open(105);
        VideoRightFragment right = Panes.right(activity);
        ViewPager pager = (ViewPager) right.getView();
        assertEquals(3, pager.getAdapter().getCount());
        RecommendFragment recommend = Panes.page(right, RecommendFragment.class);
        recommend.getView().findViewById(R.id.layout_chat_room_switch).performClick();
        assertEquals(1, pager.getCurrentItem());

        ChatRoomFragment room = Panes.page(right, ChatRoomFragment.class);
        // The chat room has its own inner pager of 2 pages, made by its child fragment manager:
        // the chat, then the online users.
        ViewPager inner = (ViewPager) room.getView().findViewById(R.id.id_viewpager);
        assertEquals(2, inner.getAdapter().getCount());
        List<Fragment> pages = room.getChildFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof ChatFragment);
        assertTrue(pages.get(1) instanceof OnlineUsersFragment);
        // Each child page's view must sit directly inside the inner pager.
        for (Fragment page : pages) {
            assertSame(inner, page.getView().getParent());
        }
        // the chat page works: it finds the series' room, which the activity reads through the pager
        TestSupport.idleUntil(() -> right.getRoomId() != -1);

        // The chat room's close button goes back to the recommendations page.
        room.getView().findViewById(R.id.btn_close).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aRecommendationSwitchesTheSeriesInPlace() throws Exception {
        VideoActivity activity = Panes.open(105);
        VideoPosterFragment poster = activity.getVideoPosterFragment();
        // The series must be known first, so the first recommendation is another series and not
        // 长安风月 itself.
        TestSupport.idleUntil(() -> poster.getSerie() != null);
        RecommendFragment recommend = Panes.page(Panes.right(activity), RecommendFragment.class);
        View first = Panes.row(recommendList(recommend), 0);
        String title = Panes.text(first, R.id.video_title);
        assertNotEquals("长安风月", title);

        // The more button opens a dialog; it is dismissed so the next click reaches the row.
        first.findViewById(R.id.video_more_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Clicking a row changes the activity's series id at once, while the poster reloads
        // asynchronously and then takes the recommended title.
        first.performClick();
        int picked = activity.getSerieId();
        assertNotEquals(105, picked);
        TestSupport.idleUntil(() -> poster.getSerie() != null && poster.getSerie().getId() == picked
                && poster.getEpisodeData() != null);
        assertEquals(title, poster.getSeriesTitle());
        // the recommendations follow the new series
        TestSupport.idleUntil(() -> !title.equals(Panes.text(Panes.row(recommendList(recommend), 0), R.id.video_title)));

        // the hit was reported: the backend counts it besides this test's own probes
        int[] probes = {0};
        // Each probe is itself counted as a hit, so hits must be greater than the probes sent so
        // far: after 2 probes, hits of 3 or more means the app's own report arrived. A one-element
        // array lets the lambda keep the count.
        TestSupport.idleUntil(() -> {
            probes[0]++;
            try {
                String reply = HttpClient.doGet(ApiUrls.getRecommendHitRateUrl() + "?sid=" + picked);
                return new JSONObject(reply).getInt("hits") > probes[0];
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void pickedEpisodesEnterTheDownloadQueue() {
        // WiFi is set because queuing is refused on mobile data with the default setting.
        Panes.network(ConnectivityManager.TYPE_WIFI);
        VideoPosterFragment poster = Panes.openLoaded(105);
        VideoDownloadFragment downloads = openDownloads(poster);
        ListView list = (ListView) downloads.getView().findViewById(R.id.lv_episode_list);
        assertEquals(3, Panes.rows(list)); // 第二季: 12 episodes, 5 a row
        // Checking two cells shows the count in the cache button as 缓存（2）.
        cell(list, 0, "1").performClick();
        cell(list, 0, "2").performClick();
        assertEquals("缓存（2）", Panes.text(downloads.getView(), R.id.btn_cache));

        // The queue is written asynchronously; the success toast marks that it is done.
        downloads.getView().findViewById(R.id.btn_cache).performClick();
        TestSupport.idleUntil(() -> "成功添加到缓存列表".equals(ShadowToast.getTextOfLatestToast()));
        // Only the two checked episodes, 1050201 and 1050202, are queued, each with series 105.
        DownloadInfo first = queued(1050201);
        assertNotNull(first);
        assertEquals(105, first.getSerie_id());
        assertNotNull(queued(1050202));
        assertNull(queued(1050203));
        // checks are cleared, and a queued episode cannot be picked again
        assertEquals("缓存", Panes.text(downloads.getView(), R.id.btn_cache));
        cell(list, 0, "1").performClick();
        // Clicking an episode that is already queued only shows a toast and does not check it.
        assertEquals("该视频已缓存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadPickerFollowsSeasonsSelectsAllAndKeepsToWifi() {
        // Mobile data, with non-WiFi caching left off, is the case where queuing must be refused.
        Panes.network(ConnectivityManager.TYPE_MOBILE);
        VideoPosterFragment poster = Panes.openLoaded(105);
        VideoDownloadFragment downloads = openDownloads(poster);
        View view = downloads.getView();
        ListView list = (ListView) view.findViewById(R.id.lv_episode_list);

        // a season picked on the download page moves the poster too
        View header = list.getAdapter().getView(0, null, list);
        ((ViewGroup) header.findViewById(R.id.layout_season_list)).getChildAt(0).performClick();
        // 第一季's first page has 20 episodes at 5 a row, so 4 rows.
        TestSupport.idleUntil(() -> Panes.rows(list) == 4);
        assertEquals(0, poster.getSeasonChoosed());

        // Select all checks the 20 loaded episodes; a second click unchecks them and disables the
        // cache button.
        view.findViewById(R.id.cbx_check_all).performClick();
        assertEquals("缓存（20）", Panes.text(view, R.id.btn_cache));
        view.findViewById(R.id.cbx_check_all).performClick();
        assertEquals("缓存", Panes.text(view, R.id.btn_cache));
        assertFalse(view.findViewById(R.id.btn_cache).isEnabled());

        // on mobile data with non-WiFi downloads off, nothing is queued
        cell(list, 1, "6").performClick();
        view.findViewById(R.id.btn_cache).performClick();
        // The refusal toast is shown at once; the pending work is then drained to prove nothing
        // was queued afterwards.
        assertEquals("当前设置只在WIFI网络下缓存视频", ShadowToast.getTextOfLatestToast());
        TestSupport.idleUntil(() -> true);
        assertNull(queued(1050106));

        // Close returns the right pager to the recommendations page.
        view.findViewById(R.id.btn_close).performClick();
        assertEquals(0, ((ViewPager) Panes.right((VideoActivity) poster.getActivity()).getView()).getCurrentItem());
    }
}
