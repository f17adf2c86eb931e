/*
 * Checks the watch-history popup opened from the top bar of MainFragmentActivity. A logged-out
 * user sees rows of the local LocalHistoryVideo table, a logged-in one sees BackendServer's play
 * history. ApplicationContext.user is cleared before and after each test, so a login cannot leak
 * into the next test. showPopup builds the activity once per test, opens the popup and keeps its
 * content view in a field that later steps read, so it has to run before them. Rows are read
 * through Panes.row and rows, which leave out header and footer views.
 */
package com.lorrono.baodiantvhd.panes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.BackendServer;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.json.entity.LocalHistoryVideo;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.json.entity.User;
import com.lorrono.baodiantvhd.net.ApiClient;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.HttpClient;
import com.lorrono.baodiantvhd.util.DatabaseHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The watch-history popup of the home page's top bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class HistoryPopupTest {

    /**
     * Kept across showPopup calls, so opening the popup a second time reuses the same activity.
     */
    private MainFragmentActivity main;
    /**
     * Replaced on each showPopup, so it always points at the latest popup's views.
     */
    private View content;

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
        // With no user the popup reads the local table.
        ApplicationContext.user = null;
    }

    @After
    public void tearDown() {
        TestSupport.settle();
        ApplicationContext.user = null;
    }

    /** A row of the local history table, as the player saves it for a logged-out user. */
    private static void watched(int videoId, int serieId, String title, long when) throws Exception {
        LocalHistoryVideo v = new LocalHistoryVideo();
        v.setVid(videoId);
        v.setSerieId(serieId);
        v.setTitle(title);
        // This text is what percent_tv shows for the row.
        v.setPercent("10:15");
        // Order key: in the tests the entry saved with 2000 is listed above the one saved with
        // 1000.
        v.setCurrentTimeMillis(when);
        v.setSource_url("");
        v.setDirect_url("");
        v.setProvider("baotv");
        v.setImageurls_url("");
        new DatabaseHelper().getDb().save(v);
    }

    private ListView showPopup() {
        if (main == null) {
            main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        }
        main.findViewById(R.id.top_history).performClick();
        // The popup is not part of the activity's views, so it is taken from the application's
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        content = popup.getContentView();
        return (ListView) content.findViewById(R.id.history_list);
    }

    private String title(ListView list, int position) {
        return Panes.text(Panes.row(list, position), R.id.history_title);
    }

    @Test
    public void listsLocalHistoryAndDeletesAnEntry() throws Exception {
        watched(1050203, 105, "长安风月 第二季 第3集", 1000);
        watched(1010101, 101, "星河彼岸", 2000);
        ListView list = showPopup();
        assertEquals(2, Panes.rows(list));
        assertEquals("星河彼岸", title(list, 0));
        // The newest entry is row 0.
        assertEquals("10:15", Panes.text(Panes.row(list, 0), R.id.percent_tv));

        content.findViewById(R.id.history_edit_btn).performClick();
        assertEquals("完成", Panes.text(content, R.id.history_edit_btn));
        assertEquals(View.VISIBLE, Panes.row(list, 1).findViewById(R.id.offline_delete_btn).getVisibility());
        // Row 1 is the older entry, 1050203; in edit mode a tap selects it instead of playing it.
        Panes.row(list, 1).findViewById(R.id.item_layout).performClick();
        content.findViewById(R.id.bt_del).performClick();

        assertEquals(1, Panes.rows(list));
        assertEquals("星河彼岸", title(list, 0));
        assertEquals(1, new DatabaseHelper().getLocalHistoryVideoListCount());
        assertEquals(1010101, new DatabaseHelper().getLocalHistoryVideoList().get(0).getVid());
        // After the deletion the popup leaves edit mode, and the button label returns to its first
        // text.
        assertEquals("编辑", Panes.text(content, R.id.history_edit_btn));
    }

    @Test
    public void tappingAnEntryPlaysIt() throws Exception {
        watched(1050203, 105, "长安风月 第二季 第3集", 1000);
        ListView list = showPopup();
        // Outside edit mode a tap starts playback.
        Panes.row(list, 0).findViewById(R.id.item_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(105, next.getIntExtra("serie_id", 0));
        assertEquals(1050203, ((TomatoVideo) next.getParcelableExtra("current_video")).getId());
        // Starting the video also dismisses the popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void editModeNeedsEntriesAndSelectAllDeletesEverything() throws Exception {
        ListView list = showPopup();
        assertEquals("暂无数据", Panes.text(content, R.id.tip_no_data));
        content.findViewById(R.id.history_edit_btn).performClick();
        // With nothing listed, edit mode is refused with a toast, and the label stays as it was.
        assertEquals("你还没有可编辑的内容哦", ShadowToast.getTextOfLatestToast());
        assertEquals("编辑", Panes.text(content, R.id.history_edit_btn));

        watched(1050203, 105, "长安风月", 1000);
        watched(1010101, 101, "星河彼岸", 2000);
        // A second showPopup on the same activity reloads from the table, so both new rows appear.
        list = showPopup();
        content.findViewById(R.id.history_edit_btn).performClick();
        content.findViewById(R.id.bt_select_all).performClick();
        // Select all flips the button to its cancel label.
        assertEquals("取消全选", Panes.text(content, R.id.bt_select_all));
        content.findViewById(R.id.bt_del).performClick();
        assertEquals(0, Panes.rows(list));
        assertEquals(0, new DatabaseHelper().getLocalHistoryVideoListCount());
        // After everything is deleted the tip differs from the one shown for a list that was empty
        // from the start.
        assertEquals("你还没有追剧历史", Panes.text(content, R.id.tip_no_data));
    }

    private static int backendHistoryCount() {
        try {
            // Asks only for page 1 of user 1's history.
            String reply = HttpClient.doGet(ApiUrls.getVideoHistoryUrl("?page=1&user_id=1&access_token=token-user-1"));
            return new JSONObject(reply).getJSONArray("play_histories").length();
        } catch (Exception e) {
            // Turned into AssertionError so the method can be used inside idleUntil lambdas.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aFailedLoadIsRetriedByTappingTheTip() {
        User user = new User();
        user.setUserId("1");
        user.setAccessToken("expired");
        ApplicationContext.user = user;
        showPopup();
        // The expired token makes the load fail, and the tip turns into a retry prompt.
        TestSupport.idleUntil(() -> "加载失败，点击重试".equals(Panes.text(content, R.id.tip_no_data)));

        // The same User object is changed, so ApplicationContext.user has the new token without
        // being set again.
        user.setAccessToken("token-user-1");
        content.findViewById(R.id.tip_no_data).performClick();
        ListView list = (ListView) content.findViewById(R.id.history_list);
        TestSupport.idleUntil(() -> Panes.rows(list) == 3);
        // Once the rows load, the tip is hidden with GONE.
        assertEquals(View.GONE, content.findViewById(R.id.tip_no_data).getVisibility());
    }

    @Test
    public void loggedInTheBackendsHistoryIsListedAndDeleted() {
        User user = new User();
        user.setUserId("1");
        user.setAccessToken("token-user-1");
        ApplicationContext.user = user;
        ListView list = showPopup();
        TestSupport.idleUntil(() -> Panes.rows(list) == 3);
        assertEquals("长安风月 第3集", Panes.text(Panes.row(list, 0), R.id.history_title)); // video 1050103
        assertEquals("10:15", Panes.text(Panes.row(list, 0), R.id.percent_tv));

        content.findViewById(R.id.history_edit_btn).performClick();
        Panes.row(list, 0).findViewById(R.id.item_layout).performClick();
        content.findViewById(R.id.bt_del).performClick();
        // The row disappears from the list at once, before the backend has answered.
        assertEquals(2, Panes.rows(list));

        // the backend forgets the deleted entry; reopened, the popup shows what is left
        TestSupport.idleUntil(() -> backendHistoryCount() == 2);
        // Reopening only after the server holds two entries keeps the reload from running before
        // the delete request is done.
        ListView again = showPopup();
        TestSupport.idleUntil(() -> Panes.rows(again) == 2);
    }

    private static User loggedIn() {
        User user = new User();
        user.setUserId("1");
        user.setAccessToken("token-user-1");
        ApplicationContext.user = user;
        return user;
    }

    @Test
    public void aShorterReloadLeavesNoChecksOfRowsItDropped() throws Exception {
        loggedIn();
        ListView list = showPopup();
        TestSupport.idleUntil(() -> Panes.rows(list) == 3);
        // an entry is removed elsewhere, then the list is pulled down
        ApiClient.deleteVideoHistory(3);
        // The entry with id 3 was deleted directly through ApiClient. The refresh is then begun by
        // calling the frame's PtrHandler, taken by reflection, which skips the pull gesture.
        PtrFrameLayout frame = (PtrFrameLayout) content.findViewById(R.id.fragment_ptr_home_ptr_frame);
        ((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
        // Refresh gives two rows in place of three.
        TestSupport.idleUntil(() -> Panes.rows(list) == 2);
        content.findViewById(R.id.history_edit_btn).performClick();
        Panes.row(list, 0).findViewById(R.id.item_layout).performClick();
        Panes.row(list, 1).findViewById(R.id.item_layout).performClick();
        // Checking both remaining rows must count as all selected, so no selection kept for the
        // dropped row may count.
        assertEquals("取消全选", Panes.text(content, R.id.bt_select_all));
    }

    /** Scrolled to the list's end, where the popup asks for the next page. */
    private static void scrollToTheEnd(ListView list) {
        // Moves to the last row and waits until it is laid out as visible.
        list.setSelection(Panes.rows(list) - 1);
        // After the wait, the list's own scroll listener is called directly with
        // SCROLL_STATE_IDLE, the event that ends a real scroll.
        TestSupport.idleUntil(() -> list.getLastVisiblePosition() >= Panes.rows(list) - 1);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void aFailedLaterPageIsAskedForAgain() {
        User user = loggedIn();
        for (int serie : new int[] {102, 103, 104, 106, 107, 108, 110, 111}) {
            // For example, series 102 gives video 1020101. These eight plus the three entries
            // already there make 11.
            ApiClient.saveVideoHistory("" + serie, "" + (serie * 10000 + 101), "60");
        }
        ListView list = showPopup();
        TestSupport.idleUntil(() -> Panes.rows(list) == 10); // a page holds 10 of the 11
        // The next page request now fails.
        user.setAccessToken("expired");
        scrollToTheEnd(list);
        // After the failed request the footer view is hidden again.
        TestSupport.idleUntil(() -> list.findViewWithTag("footview").getVisibility() == View.GONE);
        user.setAccessToken("token-user-1");
        scrollToTheEnd(list);
        // The second scroll asks for page 2 again, and the eleventh row arrives.
        TestSupport.idleUntil(() -> Panes.rows(list) == 11);
    }
}
