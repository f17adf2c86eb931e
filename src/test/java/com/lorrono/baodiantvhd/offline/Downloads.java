/*
 * Holds the steps the offline tests share: setting the simulated network, reaching the download
 * manager and its database, fetching videos and media from the backend, and driving the screens.
 * queueFromPicker goes through the video screen's download picker the way a user would. download
 * adds waiting on each entry's stored row until it succeeds. openOfflineTab, gridRow and cell then
 * read back what the offline tab draws. Rows are looked up by video id in the manager's database
 * on every call, so callers see the latest stored state.
 */
package com.lorrono.baodiantvhd.offline;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.HttpHandler;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.download.DownloadInfo;
import com.lorrono.baodiantvhd.download.DownloadManager;
import com.lorrono.baodiantvhd.download.DownloadService;
import com.lorrono.baodiantvhd.fragment.VideoDownloadFragment;
import com.lorrono.baodiantvhd.fragment.VideoPosterFragment;
import com.lorrono.baodiantvhd.fragment.VideoRightFragment;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.HttpClient;
import com.lorrono.baodiantvhd.net.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Steps the offline tests share: the network, the download picker, the offline tab, the stored rows. */
final class Downloads {
    private Downloads() {
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected network of the given ConnectivityManager type as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static DownloadManager manager() {
        return DownloadService.getDownloadManager(ApplicationContext.mContext);
    }

    static DownloadInfo row(int videoId) {
        try {
            // Returns the first stored row whose video_id matches, or null when none is stored
            // yet; database errors become an AssertionError, so callers need no checked handling.
            return manager().getDb().findFirst(Selector.from(DownloadInfo.class).where("video_id", "=", videoId));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static DownloadInfo awaitState(int videoId, HttpHandler.State state) {
        // The row is read again on each check and once more on return, so the caller gets the
        // state stored when the wait ended.
        TestSupport.idleUntil(() -> row(videoId) != null && row(videoId).getState() == state);
        return row(videoId);
    }

    /** The video's bytes as the backend serves them. */
    static byte[] media(int videoId) throws Exception {
        // Strips api/videos/ and everything after it to get the backend's root, then appends
        // media/ and the id with .mp4.
        String base = ApiUrls.getVideoInfoUrl("" + videoId).replaceAll("api/videos/.*", "");
        InputStream in = new URL(base + "media/" + videoId + ".mp4").openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8192-byte chunks until read returns -1, so media of any length is read whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static TomatoVideo video(int videoId) throws Exception {
        // Fetches and parses the same video JSON that the app's parser handles.
        return JsonParser.parseVideoJson(new JSONObject(HttpClient.doGet(ApiUrls.getVideoInfoUrl("" + videoId))));
    }

    /** Opens the video screen, shows its download picker, ticks the episodes and taps "缓存". */
    static VideoActivity queueFromPicker(int serieId, int... videoIds) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("serie_id", serieId);
        // The first id decides which video the screen opens on.
        intent.putExtra("current_video", video(videoIds[0]));
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoPosterFragment poster = activity.getVideoPosterFragment();
        // The download entry is tapped only after the poster has its serie and a non-empty episode
        // list.
        TestSupport.idleUntil(() -> poster.getSerie() != null && poster.getEpisodeData() != null
                && !poster.getEpisodeData().isEmpty());
        poster.getView().findViewById(R.id.ll_episode_download).performClick();
        VideoRightFragment right = (VideoRightFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frag_video_right);
        // The pane is a child fragment of the right-hand fragment and gets its view later, so both
        // are waited for.
        TestSupport.idleUntil(() -> downloadPane(right) != null && downloadPane(right).getView() != null);
        View pane = downloadPane(right).getView();
        ListView list = (ListView) pane.findViewById(R.id.lv_episode_list);
        // Positions are those of the wrapped adapter, without the list's header views.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int videoId : videoIds) {
            // Each wanted id is matched against every listed episode; an id that is not listed is
            // skipped without error.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (((TomatoVideo) adapter.getItem(i)).getId() == videoId) {
                    // A row view is built fresh for the match, and its episode layout is tapped to
                    // tick it.
                    adapter.getView(i, null, list).findViewById(R.id.layout_episode_video).performClick();
                }
            }
        }
        // Tapping the cache button queues the ticked episodes; nothing here waits for them.
        pane.findViewById(R.id.btn_cache).performClick();
        return activity;
    }

    private static VideoDownloadFragment downloadPane(VideoRightFragment right) {
        for (Fragment f : right.getChildFragmentManager().getFragments()) {
            if (f instanceof VideoDownloadFragment) {
                return (VideoDownloadFragment) f;
            }
        }
        return null;
    }

    /** Downloads the episodes through the picker and waits until they are finished. */
    static void download(int serieId, int... videoIds) throws Exception {
        queueFromPicker(serieId, videoIds);
        for (int videoId : videoIds) {
            // Waits for each id in turn, in the order given.
            awaitState(videoId, HttpHandler.State.SUCCESS);
        }
    }

    /** The main screen with its offline tab open. */
    static MainFragmentActivity openOfflineTab() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.tab_offline_rl).performClick();
        // Waits for the offline list to exist, since tapping the tab does not create it at once.
        TestSupport.idleUntil(() -> main.findViewById(R.id.offline_listview) != null);
        return main;
    }

    /** A row of an offline grid (the series tiles, or a series' episodes), drawn by its adapter. */
    static View gridRow(MainFragmentActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.offline_listview);
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Returns null when the position is past the last row, so callers can test for a row that
        // is absent.
        return adapter.getCount() > position ? adapter.getView(position, null, list) : null;
    }

    static View cell(View row, int index) {
        int[] ids = {R.id.grid1, R.id.grid2, R.id.grid3, R.id.grid4};
        // Index 0 to 3 maps to grid1 to grid4; any other index throws.
        return row.findViewById(ids[index]);
    }
}
