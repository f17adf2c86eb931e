/*
 * Runs the download pipeline end to end under Robolectric and checks the results on disk, in the
 * stored DownloadInfo rows and in shared preferences. Episodes are queued through the Downloads
 * helper or directly on the DownloadManager. Two tests stand in for a new process: they clear
 * DownloadService's static downloadManager and rebuild MainFragmentActivity, so a manager is built
 * again from the stored rows. One test polls without running the main looper, so that queued
 * main-thread events stay pending while the transfer thread works.
 */
package com.lorrono.baodiantvhd.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.view.View;

import backend.BackendServer;
import com.lidroid.xutils.http.HttpHandler;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.download.DownloadInfo;
import com.lorrono.baodiantvhd.download.DownloadManager;
import com.lorrono.baodiantvhd.download.DownloadService;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Episodes queued from the video screen's download picker, against the backend stand-in's media. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class OfflineDownloadTest {

    @Before
    public void setUp() {
        BackendServer.start();
        // Reset right after start, for every test; the assertions below expect the server's
        // initial media for these video ids.
        BackendServer.reset();
        // Wi-Fi is the default; the tests about mobile data switch to TYPE_MOBILE themselves.
        Downloads.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when an assertion failed, so settling happens after every test.
        TestSupport.settle();
    }

    @Test
    public void aQueuedEpisodeDownloadsWithItsDanmaku() throws Exception {
        // The file is read on the next lines with no wait, so download must leave the episode
        // fully saved before it returns.
        Downloads.download(116, 1160102);
        DownloadInfo info = Downloads.row(1160102);
        assertArrayEquals(Downloads.media(1160102), Files.readAllBytes(new File(info.getFileSavePath()).toPath()));
        // the danmaku request runs beside the video download
        TestSupport.idleUntil(() -> new File(info.getDanmuPath(), "1160102.json").exists());
        // the first completion is announced once (the Mine red dot)
        assertEquals("1160102,", ApplicationContext.sharepre.getString("first_comp_ids", ""));
    }

    @Test
    public void aCompletionIsAnnouncedUnlessItsWholeIdWas() {
        ApplicationContext.sharepre.edit().putString("first_comp_ids", "15,").commit();
        Downloads.manager().oneTimeNotification(5);
        Downloads.manager().oneTimeNotification(15);
        // The value is a comma-terminated list of ids. The call for 5 appends "5," even though "5"
        // occurs inside "15,", because only whole ids count; the call for 15 adds nothing. That
        // gives "15,5,".
        assertEquals("15,5,", ApplicationContext.sharepre.getString("first_comp_ids", ""));
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        // queued and started as the picker does, without letting the main looper run
        DownloadManager manager = Downloads.manager();
        Serie serie = new Serie();
        serie.setId(116);
        // Three ways of waiting are used in this test: waitWithoutLooper here and below, then
        // idleUntil and awaitState once the screen is open.
        manager.preAddNewDownload(serie, Downloads.video(1160103), 1, 1);
        waitWithoutLooper(() -> Downloads.row(1160103) != null);
        // The row exists now, so startDownload has something to start.
        manager.startDownload();
        // the transfer runs on its own thread; its events wait on the main looper
        waitWithoutLooper(() -> manager.getDownloadInfo(0).getHandler() != null);
        DownloadInfo info = Downloads.manager().getDownloadInfo(0);
        // Stopped before any main-looper event of the transfer has run, so the state set here is
        // CANCELLED and not a later one.
        Downloads.manager().stopDownload(info);
        assertEquals(HttpHandler.State.CANCELLED, info.getState());

        // where it stopped: the file holds a first part that differs from the media
        File file = new File(info.getFileSavePath());
        file.delete();
        byte[] part = new byte[100000];
        Arrays.fill(part, (byte) 7);
        // 100000 bytes of 7 replace the partial file. If the download restarted from byte 0 these
        // bytes would be overwritten, so the checks below can tell a resume from a restart.
        Files.write(file.toPath(), part);

        MainFragmentActivity main = Downloads.openOfflineTab();
        // The first tap on the unfinished tile opens the download view; all_pause_ll marks that it
        // is shown.
        Downloads.cell(Downloads.gridRow(main, 0), 0).findViewById(R.id.item_layout).performClick();
        TestSupport.idleUntil(() -> main.findViewById(R.id.all_pause_ll) != null);
        View cell = Downloads.cell(Downloads.gridRow(main, 0), 0);
        assertEquals("暂停", ((android.widget.TextView) cell.findViewById(R.id.status)).getText().toString());
        // The status shows the paused label, and this tap resumes the download.
        cell.findViewById(R.id.item_layout).performClick();

        Downloads.awaitState(1160103, HttpHandler.State.SUCCESS);
        byte[] media = Downloads.media(1160103);
        byte[] got = Files.readAllBytes(file.toPath());
        // The length must equal the media length. With, say, 300000 bytes of media, only bytes
        // 100000 to 299999 are fetched and appended after the 100000 local bytes. The media must
        // be longer than part, or copyOfRange would fail.
        assertEquals(media.length, got.length);
        assertArrayEquals(part, Arrays.copyOfRange(got, 0, part.length));
        assertArrayEquals(Arrays.copyOfRange(media, part.length, media.length),
                Arrays.copyOfRange(got, part.length, got.length));
    }

    private static void waitWithoutLooper(java.util.function.BooleanSupplier condition) throws Exception {
        // Polls every 10 ms for up to 15 s and fails the assertion once the deadline passes. It
        // never idles the main looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void anInterruptedDownloadResumesAtStartOnlyOnWiFi() throws Exception {
        Serie serie = new Serie();
        serie.setId(116);
        Downloads.manager().preAddNewDownload(serie, Downloads.video(1160103), 1, 1);
        // Returns the row once it reaches WAITING. Storing it as LOADING next makes it look like a
        // transfer cut off by the app stopping.
        DownloadInfo info = Downloads.awaitState(1160103, HttpHandler.State.WAITING);
        // the app stopped while it downloaded
        info.setState(HttpHandler.State.LOADING);
        Downloads.manager().getDb().saveOrUpdate(info);

        Downloads.network(ConnectivityManager.TYPE_MOBILE);
        ApplicationContext.sharepre.edit().putBoolean("allow_non_wifi_download", false).commit();
        relaunch();
        // On mobile data, with non-Wi-Fi downloads turned off, the relaunch leaves the row as
        // LOADING and does not restart it.
        assertEquals(HttpHandler.State.LOADING, Downloads.row(1160103).getState());

        Downloads.network(ConnectivityManager.TYPE_WIFI);
        relaunch();
        // The same row is carried on to SUCCESS by a relaunch on Wi-Fi.
        Downloads.awaitState(1160103, HttpHandler.State.SUCCESS);
    }

    /** A new process: the main screen makes a fresh manager from the stored rows. */
    private static void relaunch() {
        // With the static reference cleared, nothing from the old in-memory manager can carry
        // over; only the stored rows remain.
        ReflectionHelpers.setStaticField(DownloadService.class, "downloadManager", null);
        Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // Loading the stored rows is asynchronous, so the test waits for the manager's loaded flag
        // before reading it.
        TestSupport.idleUntil(() -> Downloads.manager().getIsDownloadInfoLoaded());
    }

    @Test
    public void onMobileDataWithTheSettingOffNothingStarts() throws Exception {
        Downloads.network(ConnectivityManager.TYPE_MOBILE);
        ApplicationContext.sharepre.edit().putBoolean("allow_non_wifi_download", false).commit();
        Downloads.queueFromPicker(116, 1160101);
        TestSupport.idleUntil(() -> true);
        assertEquals("当前设置只在WIFI网络下缓存视频", ShadowToast.getTextOfLatestToast());
        assertTrue(Downloads.manager().getDownloadInfoList().isEmpty());
        assertEquals(null, Downloads.row(1160101));
        // The refusal comes before anything is queued: no list entry, no stored row and no file.
        assertFalse(new File(FileUtils.getOfflineDire(), "1160101.mp4").exists());
    }
}
