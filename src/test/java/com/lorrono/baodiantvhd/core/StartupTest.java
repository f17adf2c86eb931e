/*
 * Checks the launch path and the main screen's top-level behaviour: the splash delay, deep links
 * handed from the splash to the main screen and on to the video screen, manifest filtering of
 * links, Back handling and the download red dot. Time is advanced by stepping the main looper for
 * fixed durations, which lets tests pin timer bounds exactly. Steps with no known timing wait on a
 * condition instead. Started intents are read from the activity's shadow: peek leaves an intent
 * recorded and get removes it, so a test can wait for one and then consume it.
 */
package com.lorrono.baodiantvhd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.activity.SplashActivity;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.fragment.HomeFragment;
import com.lorrono.baodiantvhd.fragment.MainFragment;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.TestSupport;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The start path: splash, main screen with its tabs and home page, deep link, Back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class StartupTest {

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

    /** A Back key press as the window delivers it: down, then up. */
    private static void pressBack(MainFragmentActivity activity) {
        // Going through dispatchKeyEvent rather than onBackPressed lets the activity's own key
        // handling see both halves of the press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void splashOpensMainScreenWithHomeAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling 2900 ms and then 100 ms more pins the splash delay: nothing has started just
        // before 3000 ms, and the main screen has started by 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The splash must finish itself when it hands over to the main screen.
        assertTrue(splash.isFinishing());

        // The main activity is built from the splash's own intent, so it sees exactly what the
        // splash passed on.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        // Two containers are checked: the outer one holds MainFragment, and the inner content area
        // opens on HomeFragment.
        assertTrue(fm.findFragmentById(R.id.real_first_content) instanceof MainFragment);
        assertTrue(fm.findFragmentById(R.id.content) instanceof HomeFragment);
    }

    @Test
    public void viewLinkOpensTheVideoFromTheMainScreen() {
        // A share link carries the video id as its last path segment.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("baodiantvhd://127.0.0.1/share/videos/1010101"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // peek leaves the intent recorded, so the next line can still consume it with get.
        TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The extra holds the video info as a string that includes the id, not the id alone.
        assertTrue(next.getStringExtra("lorrono_video_info").contains("1010101"));

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        // No idling happens after setup, so the main screen must start the video screen while it
        // is being set up.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video screen gets both the serie id and the parcelled video, whose id must equal the
        // one in the link.
        assertEquals(101, video.getIntExtra("serie_id", 0));
        assertEquals(1010101, ((TomatoVideo) video.getParcelableExtra("current_video")).getId());
    }

    @Test
    public void aLinkWithoutAVideoIdOpensTheMainScreenAfterThreeSeconds() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("baodiantvhd://127.0.0.1/share/videos"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Without an id the link is treated like a plain launch: after 3000 ms the main screen
        // starts with no extras at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getExtras());
    }

    @Test
    public void onlyShareShapedLinksReachTheSplash() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The BROWSABLE category is added as a browser would add it, so resolution goes through
        // the manifest's intent filters.
        Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse("baodiantvhd://127.0.0.1/share/videos/1010101"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("baodiantvhd://127.0.0.1/videos/1050203"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(SplashActivity.class.getName(), pm.resolveActivity(share, 0).activityInfo.name);
        // A link outside the share path resolves to no activity at all, not merely to a different
        // one.
        assertTrue(pm.queryIntentActivities(other, 0).isEmpty());
    }

    @Test
    public void linkWhileRunningWithOnlyAnIdOpensTheVideoOnce() {
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        MainFragmentActivity main = controller.get();
        // newIntent delivers the intent to the running instance, here with only a video id extra
        // instead of the full video info.
        controller.newIntent(new Intent(main, MainFragmentActivity.class).putExtra("lorrono_video_id", "1010101"));
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // Another second of looper time must start nothing more, so the id is acted on only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void doubleBackAsksOnceThenExits() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        pressBack(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After the first press only the exit prompt appears and the activity keeps running.
        assertTrue(!main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAfterTheWindowAsksAgain() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        pressBack(main);
        // 5000 ms after the first press it no longer counts, so the exit window is shorter than
        // that and the second press only asks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        pressBack(main);
        assertTrue(!main.isFinishing());
    }

    @Test
    public void backOnASecondCategoryPageAsksToExitAndKeepsItsTabLit() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Tapping tab_1 and then tab_2 leaves the second category page showing; its fragment is
        // kept so it can be compared after Back.
        main.findViewById(R.id.tab_1).performClick();
        main.findViewById(R.id.tab_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
        pressBack(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Back must not return to the earlier tab: the same fragment stays, and only the exit
        // prompt appears.
        assertSame(shown, main.getSupportFragmentManager().findFragmentById(R.id.content));
        // The background is cast to ColorDrawable, so this passes only while the selected tab's
        // background is a plain color.
        assertEquals(ContextCompat.getColor(main, R.color.tab_background_color_selected),
                ((ColorDrawable) main.findViewById(R.id.tab_2).getBackground()).getColor());
    }

    @Test
    public void finishedDownloadPutsARedDotOnMineUntilMineIsTapped() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        View dot = main.findViewById(R.id.mine_red_point);
        assertEquals(View.GONE, dot.getVisibility());
        // The completion broadcast is sent by its action string alone, so it reaches whatever
        // receiver the running main screen has registered for it.
        main.sendBroadcast(new Intent("com.lorrono.baodiantv.downloadCompleted"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The dot stays visible until the mine tab is tapped, and nothing else runs in between to
        // hide it.
        main.findViewById(R.id.tab_mine_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());
    }
}
