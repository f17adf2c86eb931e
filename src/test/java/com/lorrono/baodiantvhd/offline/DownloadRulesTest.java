/*
 * Exercises how the download queue handles videos that cannot be fetched, and entries removed
 * while another is being resolved. It runs against the test backend on a simulated Wi-Fi
 * connection. Videos are either built by hand with one source, to control its addresses, or
 * fetched from the backend through Downloads. Each test adds entries, waits for their stored rows,
 * starts the queue and then polls row states in the download database until the last entry
 * succeeds.
 */
package com.lorrono.baodiantvhd.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import backend.BackendServer;
import com.lidroid.xutils.http.HttpHandler;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.download.DownloadInfo;
import com.lorrono.baodiantvhd.download.DownloadManager;
import com.lorrono.baodiantvhd.json.entity.ImageUrls;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.json.entity.VideoSource;
import com.lorrono.baodiantvhd.net.ApiUrls;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The download queue's failure rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class DownloadRulesTest {

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
        // Wi-Fi is set as the active network before each test.
        Downloads.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    /**
     * Builds a video with exactly one source of the given provider and addresses; a null directUrl
     * leaves that source without a direct address.
     */
    private static TomatoVideo video(int id, String provider, String sourceUrl, String directUrl) {
        TomatoVideo video = new TomatoVideo();
        video.setId(id);
        video.setTitle("v" + id);
        video.setImageurls(new ImageUrls());
        VideoSource source = new VideoSource();
        source.setProvider(provider);
        source.setSource_url(sourceUrl);
        source.setDirect_url(directUrl);
        ArrayList<VideoSource> sources = new ArrayList<>();
        sources.add(source);
        video.setVideoSourceList(sources);
        return video;
    }

    @Test
    public void failedDownloadsAreMarkedUnsupportedAndTheQueueMovesOn() throws Exception {
        // Cutting everything from api/videos/ onward leaves the backend's root: a video info URL
        // ending in api/videos/1 becomes its part before api/, to which play/ and media/ paths are
        // then appended.
        String base = ApiUrls.getVideoInfoUrl("1").replaceAll("api/videos/.*", "");
        Serie serie = new Serie();
        serie.setId(116);
        DownloadManager manager = Downloads.manager();
        // no address for this source: it fails at once
        manager.preAddNewDownload(serie, video(999001, "QQ", base + "play/999001", null), 3, 1);
        // its address answers 404: retried on the same address, then on a fresh one, then it fails
        manager.preAddNewDownload(serie, video(999002, "baotv", base + "play/999002", base + "media/999002.mp4"), 3, 2);
        manager.preAddNewDownload(serie, Downloads.video(1160104), 3, 3);
        // Waits until the third row is stored before starting, so startDownload sees all three
        // entries.
        TestSupport.idleUntil(() -> Downloads.row(1160104) != null);
        manager.startDownload();

        // Only the last entry is waited on; the two before it are checked for FAILURE after it
        // succeeds, which shows the queue went past them.
        Downloads.awaitState(1160104, HttpHandler.State.SUCCESS);
        assertEquals(HttpHandler.State.FAILURE, Downloads.row(999001).getState());
        assertEquals(HttpHandler.State.FAILURE, Downloads.row(999002).getState());
        // The saved file must match the bytes the backend serves exactly, not merely exist.
        assertArrayEquals(Downloads.media(1160104),
                Files.readAllBytes(new File(Downloads.row(1160104).getFileSavePath()).toPath()));
        Set<Integer> unsupported = new HashSet<>();
        // Every broadcast sent so far is scanned, and the unsupported ones are gathered by video
        // id into a set, so repeated broadcasts for one video count once.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.lorrono.baodiantv.DOWNLOAD_INFO_UNSUPPORT".equals(intent.getAction())) {
                unsupported.add(intent.getIntExtra("unsupported_download_video_id", 0));
            }
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(999001, 999002)), unsupported);
        // Once the last entry has succeeded, no download is left current.
        assertTrue(manager.getCurrentDownload() == null);
    }

    @Test
    public void removingAWaitingEntryLeavesTheResolutionOfTheCurrentOne() throws Exception {
        Serie serie = new Serie();
        serie.setId(116);
        DownloadManager manager = Downloads.manager();
        manager.preAddNewDownload(serie, Downloads.video(1160101), 2, 1);
        manager.preAddNewDownload(serie, Downloads.video(1160102), 2, 2);
        TestSupport.idleUntil(() -> Downloads.row(1160102) != null);
        // the first one's address is being resolved when the user removes the waiting second one
        List<Runnable> resolving = new ArrayList<>();
        // Async tasks started from here on are captured in the list instead of running, which
        // holds the first entry's address resolution until the test releases it.
        ShadowPausedAsyncTask.overrideExecutor(resolving::add);
        manager.startDownload();
        // The removal runs while the captured task has not run yet, so it overlaps the resolution.
        manager.removeDownload(1);
        // The captured task runs on a thread of its own; the test passes only if the first entry
        // still reaches SUCCESS after the removal.
        new Thread(resolving.get(0)).start();
        Downloads.awaitState(1160101, HttpHandler.State.SUCCESS);
    }
}
