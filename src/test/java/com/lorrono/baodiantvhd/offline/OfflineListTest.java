/*
 * Checks the offline tab of MainFragmentActivity. It covers how unfinished and finished downloads
 * are laid out in its grid, deleting in edit mode, and opening a finished episode in VideoActivity
 * on the local file with its saved danmaku. It also checks that the list comes back from the
 * backup database after the app's own database is deleted. Downloads are made through the
 * Downloads helper against BackendServer, so rows, media files and danmaku JSON exist before the
 * tab opens. Grid cells are read with Downloads.gridRow and cell, and Screens.texts gives the
 * newline-joined text the assertions compare.
 */
package com.lorrono.baodiantvhd.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import backend.BackendServer;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.HttpHandler;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.db.AsyncDatabaseService;
import com.lorrono.baodiantvhd.download.DownloadService;
import com.lorrono.baodiantvhd.core.Screens;
import com.lorrono.baodiantvhd.download.DownloadInfo;
import com.lorrono.baodiantvhd.fragment.OfflineListFragment;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.HttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The offline tab: finished downloads grouped by series, deleting, playing offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class OfflineListTest {

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
        Downloads.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void theOfflineListGroupsDownloadsBySeries() throws Exception {
        Downloads.download(116, 1160101, 1160102);
        Downloads.download(101, 1010101);
        // one more queued and paused at once
        Serie serie = new Serie();
        serie.setId(120);
        Downloads.manager().preAddNewDownload(serie, Downloads.video(1200101), 1, 1);
        // Three rows already exist at indices 0 to 2, so the episode of series 120 just added is
        // at index 3; it is paused at once.
        Downloads.manager().stopDownload(Downloads.manager().getDownloadInfo(3));

        MainFragmentActivity main = Downloads.openOfflineTab();
        View row = Downloads.gridRow(main, 0);
        // unfinished downloads first (count, then the active item), then a tile per series
        assertEquals("1\n正在缓存\n足球之夜 第1集\n暂停\n0M\n", Screens.texts(Downloads.cell(row, 0)));
        // The first cell is the unfinished group, with count 1 followed by the paused episode.
        // After it comes one tile per series, here series 116 with its two episodes.
        assertEquals("奇妙旅行团\n2个视频，共0M\n", Screens.texts(Downloads.cell(row, 1)));
        assertEquals("星河彼岸\n星河彼岸\n1个视频，共0M\n", Screens.texts(Downloads.cell(row, 2)));
        // Grid rows have a fixed number of slots; unused ones stay in place but INVISIBLE.
        assertEquals(View.INVISIBLE, Downloads.cell(row, 3).getVisibility());
    }

    @Test
    public void deletingAGroupRemovesItsFilesAndRows() throws Exception {
        Downloads.download(101, 1010101);
        Downloads.download(102, 1020101);
        DownloadInfo deleted = Downloads.row(1010101);
        DownloadInfo kept = Downloads.row(1020101);

        MainFragmentActivity main = Downloads.openOfflineTab();
        main.findViewById(R.id.edit_btn).performClick();
        // In edit mode a tap on the first tile selects that group instead of opening it.
        Downloads.cell(Downloads.gridRow(main, 0), 0).findViewById(R.id.item_layout).performClick();
        main.findViewById(R.id.bt_del).performClick();
        // Moves the main looper's clock forward 600 ms, so work posted with a delay runs.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        TestSupport.idleUntil(() -> Downloads.row(1010101) == null);

        assertFalse(new File(deleted.getFileSavePath()).exists());
        assertFalse(new File(deleted.getDanmuPath(), "1010101.json").exists());
        assertNull(Downloads.manager().getBackupDb().findFirst(
                Selector.from(DownloadInfo.class).where("video_id", "=", 1010101)));
        assertTrue(new File(kept.getFileSavePath()).exists());
        assertEquals(HttpHandler.State.SUCCESS, Downloads.row(1020101).getState());
        // Only the other group's file and row remain, still in SUCCESS.
        assertEquals(1, Downloads.manager().getDownloadInfoListCount());
    }

    @Test
    public void aSeriesViewLeavesTheOfflineListsGroupsAndStaysOpenDownToOneEpisode() throws Exception {
        Downloads.download(116, 1160101, 1160102);
        MainFragmentActivity main = Downloads.openOfflineTab();
        Downloads.cell(Downloads.gridRow(main, 0), 0).findViewById(R.id.item_layout).performClick();
        TestSupport.idleUntil(() -> main.findViewById(R.id.all_pause_ll) != null);
        // The map is keyed by series id; series 116 holds both downloaded episodes.
        assertEquals(2, OfflineListFragment.getOfflineListFragment().getSuccessDownloadSerieMap().get(116).size());

        // one of its two episodes is deleted there, and the view is drawn again
        main.findViewById(R.id.edit_btn).performClick();
        // Inside the series view, the first episode cell is selected and deleted, leaving one
        // episode.
        Downloads.cell(Downloads.gridRow(main, 0), 0).findViewById(R.id.item_layout).performClick();
        main.findViewById(R.id.bt_del).performClick();
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        TestSupport.idleUntil(() -> Downloads.row(1160101) == null);
        // Fetching the grid row again makes the view be drawn anew after the deletion.
        Downloads.gridRow(main, 0);
        TestSupport.idleUntil(() -> true);
        // all_pause_ll is still found, so the series view stays open with one episode left.
        assertTrue(main.findViewById(R.id.all_pause_ll) != null);
    }

    @Test
    public void aFinishedEpisodeOpensThePlayerOnTheLocalFileWithItsSavedComments() throws Exception {
        Downloads.download(101, 1010101);
        String file = Downloads.row(1010101).getFileSavePath();
        // The danmaku file is written separately from the video, so the test waits for it before
        // going on.
        TestSupport.idleUntil(() -> new File(Downloads.row(1010101).getDanmuPath(), "1010101.json").exists());
        // later the server gets one more comment, and the network goes
        HttpClient.doPost(ApiUrls.getSendTextDanmuUrl(1010101), Collections.singletonMap("subtitle[content]", "后来的"));
        // With no active network, anything the player shows has to come from disk.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        MainFragmentActivity main = Downloads.openOfflineTab();
        Downloads.cell(Downloads.gridRow(main, 0), 0).findViewById(R.id.item_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the video as a parcelable current_video whose id is the finished
        // episode's.
        assertEquals(1010101, ((TomatoVideo) intent.getParcelableExtra("current_video")).getId());

        List<String> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add((String) ReflectionHelpers.getField(source, "dataSource"));
            // Records each data source given to the player; every media reports a 60 s length.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        DanmakuView danmakuView = (DanmakuView) Robolectric.buildActivity(VideoActivity.class, intent).setup().get()
                .findViewById(R.id.danmaku_view);
        TestSupport.idleUntil(() -> !played.isEmpty() && danmakuView.isPrepared());
        // The player was given the saved file's path, not a network address.
        assertEquals(file, played.get(0));
        // The comments come from the saved JSON, so the one posted afterwards is not expected
        // among them.
        assertEquals(2, danmakuView.getDanmakus().size());
    }

    @Test
    public void theBackupRestoresTheListOnTheFirstVisitAfterTheAppDatabaseIsLost() throws Exception {
        Downloads.download(101, 1010101);
        DbUtils backup = Downloads.manager().getBackupDb();
        Selector finished = Selector.from(DownloadInfo.class).where("video_id", "=", 1010101);
        TestSupport.idleUntil(() -> {
            try {
                DownloadInfo saved = backup.findFirst(finished);
                return saved != null && saved.getState() == HttpHandler.State.SUCCESS;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so a database error becomes a test
                // failure.
                throw new AssertionError(e);
            }
        });

        // a new process: no manager in memory, the app's own database gone, the backup and the file kept
        ReflectionHelpers.setStaticField(DownloadService.class, "downloadManager", null);
        // The backup database and the media file are left in place.
        RuntimeEnvironment.getApplication().deleteDatabase("baodiantv_download");
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // the user opens the tab once the app's start-up database work is done
        boolean[] settled = {false};
        new AsyncDatabaseService(main).findAll(backup, finished, result -> settled[0] = true);
        TestSupport.idleUntil(() -> settled[0]);
        // Opening the tab is the first visit after the loss, which is when the backup is expected
        // to fill the list.
        main.findViewById(R.id.tab_offline_rl).performClick();
        TestSupport.idleUntil(() -> main.findViewById(R.id.offline_listview) != null);

        View row = Downloads.gridRow(main, 0);
        // The first tile starts with the series title of video 1010101, so the row was restored
        // from the backup.
        assertTrue(row != null && Screens.texts(Downloads.cell(row, 0)).startsWith("星河彼岸\n"));
    }
}
