package com.lorrono.baodiantvhd.panes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.fragment.VideoPosterFragment;
import com.lorrono.baodiantvhd.fragment.VideoRightFragment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the pane tests: the video screen as the app opens it, its lists and the network. */
final class Panes {
    private Panes() {
    }

    /** Media addresses handed to the player, in order; every one plays for 60 s. */
    static List<String> playMedia() {
        List<String> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add((String) ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        return played;
    }

    /** Opens the video screen with the extras the app's series cells put (current_video may be absent). */
    static VideoActivity open(int serieId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("serie_id", serieId);
        intent.putExtra("online_users", 0);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /** Opens the screen and waits for the poster's series and episodes. */
    static VideoPosterFragment openLoaded(int serieId) {
        VideoPosterFragment poster = open(serieId).getVideoPosterFragment();
        TestSupport.idleUntil(() -> poster.getEpisodeData() != null && poster.getCurrentMeta() != null);
        return poster;
    }

    static VideoRightFragment right(VideoActivity activity) {
        return (VideoRightFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_video_right);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(VideoRightFragment right, Class<T> type) {
        for (Fragment f : right.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** A list's own rows (headers and footers left out), built by its adapter. */
    static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter.getView(position, null, list);
    }

    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter.getCount();
    }

    /** The number shown in each visible cell of a grid row. */
    static String cells(View row) {
        StringBuilder sb = new StringBuilder();
        ViewGroup group = (ViewGroup) row;
        for (int i = 0; i < group.getChildCount(); i++) {
            View cell = group.getChildAt(i);
            if (cell.getVisibility() == View.VISIBLE) {
                sb.append(sb.length() == 0 ? "" : ",").append(((TextView) cell.findViewById(R.id.tv_title)).getText());
            }
        }
        return sb.toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Sets the active network (null = none) and tells the registered receivers, as the system does. */
    static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) ApplicationContext.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (type != null) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    static void broadcastConnectivity() {
        ApplicationContext.mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
