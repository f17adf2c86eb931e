/*
 * Robolectric tests of the poster pane under the player in VideoActivity, run against the
 * BackendServer through the Panes helpers. Each test starts and resets the server, clears the
 * app-wide PopupDialogManager singleton, and collects in played every media address the player is
 * asked to open. The list, header, seasons and cell helpers find views in the episode ListView,
 * whose adapter position 0 is a header with the series title, season tabs, danmaku switch and
 * share button. The tests cover season choice, paging by load more, picking episodes, watched
 * colours, list mode, row reuse across modes and reloading once the network returns.
 */
package com.lorrono.baodiantvhd.panes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.db.UserDao;
import com.lorrono.baodiantvhd.fragment.RecommendFragment;
import com.lorrono.baodiantvhd.fragment.VideoPosterFragment;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.HttpClient;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.PopupDialogManager;
import com.lorrono.baodiantvhd.view.LoadMoreListView;

import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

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

/**
 * The poster pane below the player (series 105 of the backend: grid mode, 第一季 with 24 episodes in
 * two pages of 20, 第二季 with 12; its latest episode is 1050212).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PosterPaneTest {

    /**
     * Media addresses in the order the player was asked to open them, filled by the list
     * Panes.playMedia returns; tests read its last entry to see what is playing now.
     */
    private List<String> played;

    @Before
    public void setUp() {
        // start comes before reset so reset acts on a running server; doing both in every test
        // gives each test the same starting backend state.
        BackendServer.start();
        BackendServer.reset();
        // the app-wide share sheet may still hold a dialog of an earlier test's activity
        ReflectionHelpers.setStaticField(PopupDialogManager.class, "instance", null);
        // Keeps the list that Panes.playMedia fills, so the tests below can wait on the addresses
        // played.
        played = Panes.playMedia();
    }

    @After
    public void tearDown() {
        // settle runs before the next test, so work still queued from this test's activity does
        // not run later.
        TestSupport.settle();
    }

    /**
     * The episode list inside the poster's own view; the download page uses the same id inside its
     * own view.
     */
    private static ListView list(VideoPosterFragment poster) {
        return (ListView) poster.getView().findViewById(R.id.lv_episode_list);
    }

    private static View header(VideoPosterFragment poster) {
        // Position 0 is the header; with a null convertView the adapter builds a fresh header from
        // its current state, so each call sees the latest season and title.
        return list(poster).getAdapter().getView(0, null, list(poster));
    }

    private static ViewGroup seasons(VideoPosterFragment poster) {
        // The season tabs are children of this group in season order, so child 0 is 第一季 and child
        // 1 is 第二季.
        return (ViewGroup) header(poster).findViewById(R.id.layout_season_list);
    }

    /** The number label of the grid cell (its parent) that shows the given episode. */
    private static TextView cell(View row, String number) {
        // A grid row is a ViewGroup with one child per cell; the match is on the cell's tv_title
        // text, and callers use getParent() of the returned label to click the whole cell.
        ViewGroup group = (ViewGroup) row;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView title = (TextView) group.getChildAt(i).findViewById(R.id.tv_title);
            if (number.equals(title.getText().toString())) {
                return title;
            }
        }
        // Fails the test with the number asked for when no cell in the row shows it.
        throw new AssertionError("no cell " + number);
    }

    @Test
    public void showsTheSeriesAndItsEpisodesBySeason() {
        // Series 105 opens on its latest episode, 1050212, so 第二季 is the season shown first.
        VideoPosterFragment poster = Panes.openLoaded(105);
        View header = header(poster);
        assertEquals("长安风月", Panes.text(header, R.id.tv_series_title));
        assertEquals(poster.getCurrentVideo().getTitle(), Panes.text(header, R.id.tv_running_title));
        // view_loading is GONE once the episodes have loaded.
        assertEquals(View.GONE, poster.getView().findViewById(R.id.view_loading).getVisibility());

        // the season holding the playing episode (the latest, 第二季 12) is chosen
        ViewGroup seasons = seasons(poster);
        assertEquals("第一季", ((TextView) seasons.getChildAt(0)).getText().toString());
        assertEquals("第二季", ((TextView) seasons.getChildAt(1)).getText().toString());
        // The chosen season tab is drawn in Color.RED and the others are not.
        assertEquals(Color.RED, ((TextView) seasons.getChildAt(1)).getCurrentTextColor());
        ListView list = list(poster);
        // 第二季 has 12 episodes at 10 a row, so there are 2 rows: 1–10 and then 11–12.
        assertEquals(2, Panes.rows(list));
        assertEquals("1,2,3,4,5,6,7,8,9,10", Panes.cells(Panes.row(list, 0)));
        assertEquals("11,12", Panes.cells(Panes.row(list, 1)));

        // Choosing 第一季 loads its first page of 20, which fills two whole rows (1–10, 11–20) and
        // moves the red colour and getSeasonChoosed() to index 0.
        seasons.getChildAt(0).performClick();
        assertEquals(Color.RED, ((TextView) seasons.getChildAt(0)).getCurrentTextColor());
        assertEquals(0, poster.getSeasonChoosed());
        assertEquals(2, Panes.rows(list));
        assertEquals("11,12,13,14,15,16,17,18,19,20", Panes.cells(Panes.row(list, 1)));
    }

    @Test
    public void loadMoreAppendsTheSeasonsNextPage() {
        // 第一季 is chosen first because only it has a second page (24 episodes, 20 a page).
        VideoPosterFragment poster = Panes.openLoaded(105);
        seasons(poster).getChildAt(0).performClick();
        LoadMoreListView list = (LoadMoreListView) list(poster);
        // 20 of 24 shown: the footer offers more
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // Clicking the footer content asks for page 2; the rows arrive asynchronously, hence the
        // wait.
        footer.findViewById(R.id.layout_footer_content).performClick();
        TestSupport.idleUntil(() -> Panes.rows(list) == 3);
        // Page 2 adds the last 4 episodes, 21–24, as a third row; pageNo becomes 2, and the footer
        // hides once all 24 are shown.
        assertEquals("21,22,23,24", Panes.cells(Panes.row(list, 2)));
        assertEquals(2, poster.getCurrentMeta().getPageNo());
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void pickingAnEpisodePlaysIt() {
        // The poster opens on 第二季, so cell "3" of row 0 is episode 1050203.
        VideoPosterFragment poster = Panes.openLoaded(105);
        VideoActivity activity = (VideoActivity) poster.getActivity();
        ((View) cell(Panes.row(list(poster), 0), "3").getParent()).performClick();
        // Picking an episode changes the activity's current video and the header's running title
        // at once.
        assertEquals(1050203, activity.getCurrentVideo().getId());
        assertEquals(activity.getCurrentVideo().getTitle(), Panes.text(header(poster), R.id.tv_running_title));
        // The player opens the new address asynchronously, so the test waits for the last played
        // address to carry the id.
        TestSupport.idleUntil(() -> !played.isEmpty() && played.get(played.size() - 1).contains("1050203"));
        // The playing episode's number is drawn in #fe8182.
        assertEquals(Color.parseColor("#fe8182"), cell(Panes.row(list(poster), 0), "3").getCurrentTextColor());

        // the playing episode again: only a toast, nothing reopens
        int plays = played.size();
        ((View) cell(Panes.row(list(poster), 0), "3").getParent()).performClick();
        // Lets pending work run, so a second play of the same episode would show up in played
        // before the count is compared.
        TestSupport.idleUntil(() -> true);
        assertEquals("正在播放该视频", ShadowToast.getTextOfLatestToast());
        assertEquals(plays, played.size());
    }

    @Test
    public void danmakuInputSwitchAndShareReachThePlayerAndShareSheet() throws Exception {
        // Waiting for a first play makes sure the player runs before a comment is sent.
        VideoPosterFragment poster = Panes.openLoaded(105);
        VideoActivity activity = (VideoActivity) poster.getActivity();
        TestSupport.idleUntil(() -> !played.isEmpty());
        EditText input = (EditText) poster.getView().findViewById(R.id.edt_barrage_message);
        input.setText("好看！");
        poster.getView().findViewById(R.id.btn_send).performClick();
        // Sending empties the input box at once.
        assertEquals("", input.getText().toString());
        // The comment goes to the playing episode, which is 1050212, the latest of series 105.
        String danmaku = ApiUrls.getDanmuUrl(1050212);
        // Polls the backend's comment list until the text arrives; the lambda cannot throw checked
        // exceptions, so failures become an AssertionError.
        TestSupport.idleUntil(() -> {
            try {
                return HttpClient.doGet(danmaku).contains("好看！");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The switch sits in the poster header, and the danmaku view it controls sits in the
        // activity's player.
        CheckBox danmakuSwitch = (CheckBox) header(poster).findViewById(R.id.swi_barrage_switch);
        DanmakuView danmakuView = (DanmakuView) activity.findViewById(R.id.danmaku_view);
        // Unchecking sets the switch text to 弹幕关 and hides the danmaku view; checking sets 弹幕开 and
        // shows it.
        danmakuSwitch.setChecked(false);
        assertEquals("弹幕关", danmakuSwitch.getText().toString());
        assertFalse(danmakuView.isShown());
        danmakuSwitch.setChecked(true);
        assertEquals("弹幕开", danmakuSwitch.getText().toString());
        assertTrue(danmakuView.isShown());

        // The share button in the header opens the share sheet as a dialog.
        header(poster).findViewById(R.id.ll_episode_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss(); // the share sheet is kept app-wide, one at a time
    }

    @Test
    public void listModeSeriesShowOneRowAVideo() {
        // series 113: list mode, one season of 10; the latest (1130110) plays
        VideoPosterFragment poster = Panes.openLoaded(113);
        // In list mode each video takes a whole row, so series 113's one season of 10 gives 10
        // rows.
        ListView list = list(poster);
        assertEquals(10, Panes.rows(list));
        // Row 9 is the latest episode, 1130110, which plays on opening; only that row shows the
        // play status label.
        View playing = Panes.row(list, 9);
        assertEquals("正在播放", Panes.text(playing, R.id.tv_video_play_status));
        assertEquals(View.VISIBLE, playing.findViewById(R.id.tv_video_play_status).getVisibility());
        assertEquals(View.GONE, Panes.row(list, 0).findViewById(R.id.tv_video_play_status).getVisibility());

        // Clicking row 0 plays 1130101 and moves the play status label to that row.
        Panes.row(list, 0).performClick();
        assertEquals(1130101, ((VideoActivity) poster.getActivity()).getCurrentVideo().getId());
        assertEquals(View.VISIBLE, Panes.row(list, 0).findViewById(R.id.tv_video_play_status).getVisibility());
    }

    @Test
    public void aRowOfTheOtherEpisodeModeIsNotReusedAsItIs() throws Exception {
        VideoPosterFragment poster = Panes.openLoaded(105); // grid mode
        ListView list = list(poster);
        // A row built in grid mode, kept to be handed back as a convertView once the series is in
        // list mode.
        View gridRow = Panes.row(list, 0);
        // series 113 (list mode) played in place, as a recommendation's cell does
        VideoActivity activity = (VideoActivity) poster.getActivity();
        // The series id and current video are set before reInit, which reloads the screen from
        // them.
        activity.setSerieId(113);
        activity.setCurrentVideo(JsonParser.parseVideoJson(new JSONObject(HttpClient.doGet(ApiUrls.getVideoInfoUrl("1130101")))));
        activity.reInit();
        // Both conditions are needed: the series id changes before the 10 list-mode rows arrive.
        TestSupport.idleUntil(() -> poster.getSerie().getId() == 113 && Panes.rows(list) == 10);
        // a list hands any row it built back to the adapter for reuse
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, gridRow, list);
        // The grid row is not reused as it is: the adapter returns a list-mode row that has
        // tv_video_title, showing the current video 1130101.
        assertEquals(poster.getCurrentVideo().getTitle(), Panes.text(row, R.id.tv_video_title));
    }

    @Test
    public void watchedEpisodesAreGreyAndThePlayingOnePink() {
        // A history entry at 60000 ms marks episode 1050203 as watched before the poster opens.
        UserDao.insertVideoHistory(1050203, 105, 60000);
        VideoPosterFragment poster = Panes.openLoaded(105);
        View row = Panes.row(list(poster), 0);
        // In 第二季's first row the watched episode 3 is grey #b4b4b5, the unwatched 4 is #404040,
        // and the playing 12 in row 1 is pink #fe8182.
        assertEquals(Color.parseColor("#b4b4b5"), cell(row, "3").getCurrentTextColor());
        assertEquals(Color.parseColor("#404040"), cell(row, "4").getCurrentTextColor());
        assertEquals(Color.parseColor("#fe8182"), cell(Panes.row(list(poster), 1), "12").getCurrentTextColor());
    }

    @Test
    public void posterAndRecommendationsLoadWhenTheNetworkReturns() {
        // A null network means no active connection, so both the poster and the recommendations
        // fail to load.
        Panes.network(null);
        VideoActivity activity = Panes.open(105);
        VideoPosterFragment poster = activity.getVideoPosterFragment();
        RecommendFragment recommend = Panes.page(Panes.right(activity), RecommendFragment.class);
        assertEquals(View.VISIBLE, poster.getView().findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.VISIBLE, recommend.getView().findViewById(R.id.view_load_fail).getVisibility());

        // Switching to WiFi alone does nothing; the connectivity broadcast is what makes both
        // panes load again.
        Panes.network(ConnectivityManager.TYPE_WIFI);
        Panes.broadcastConnectivity();
        TestSupport.idleUntil(() -> poster.getEpisodeData() != null);
        assertEquals(View.GONE, poster.getView().findViewById(R.id.tv_no_data).getVisibility());
        assertEquals("长安风月", Panes.text(header(poster), R.id.tv_series_title));
        ListView recommended = (ListView) recommend.getView().findViewById(R.id.lv_recommend);
        // Recommendations load on their own, after the poster's episodes.
        TestSupport.idleUntil(() -> Panes.rows(recommended) > 0);
        assertEquals(View.GONE, recommend.getView().findViewById(R.id.view_load_fail).getVisibility());
        assertTrue(Panes.text(Panes.row(recommended, 0), R.id.video_title).length() > 0);
    }
}
