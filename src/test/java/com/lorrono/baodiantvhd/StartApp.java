/*
 * Drives a full app start in one Robolectric test. BackendServer.start runs first, then the splash
 * activity is created and the paused main looper is advanced so the splash can request the next
 * activity. That intent is checked and used to build MainFragmentActivity by hand. The test waits
 * through TestSupport.idleUntil until the home feed has loaded, then idles a while longer before
 * save renders each screen. save draws the decor view into a bitmap and writes its PNG and text
 * dump to OUT.
 */
package com.lorrono.baodiantvhd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.activity.SplashActivity;
import com.lorrono.baodiantvhd.core.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start command (mvn -B test -Dtest=StartApp): runs the app on a landscape tablet screen
 * against the backend stand-in, from SplashActivity to the home screen, and writes what each
 * screen shows to target/start/ (NN-name.png and NN-name.txt, the visible texts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Relative path, so it resolves against the working directory the test runs in.
     */
    private static final File OUT = new File("target/start");

    @Test
    public void start() throws Exception {
        BackendServer.start();
        OUT.mkdirs();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash, "1-splash");
        // Moves the paused looper's clock forward 3 seconds and runs the messages that fall due,
        // including the splash's delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric only records started intents, which is why the next activity is built by
        // hand from this intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        ListView feed = (ListView) main.findViewById(R.id.home_listview);
        TextView online = (TextView) main.findViewById(R.id.online_count);
        // Ready means more than one feed row, the loading layout gone and a non-empty online
        // count; idleUntil fails the test after 15 seconds.
        TestSupport.idleUntil(() -> feed.getAdapter().getCount() > 1
                && main.findViewById(R.id.load_layout).getVisibility() == View.GONE
                && online.getText().length() > 0);
        // let the image loader's threads hand their pictures to the views
        long end = System.currentTimeMillis() + 2000;
        // Real time is needed here: background threads post results to the main looper, which only
        // runs them when idled.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        save(main, "2-home");
        System.out.println("StartApp: screens written to " + OUT.getAbsolutePath());
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth();
        int height = root.getHeight();
        // Re-measures and lays out at the decor's current size so the tree is laid out before it
        // is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // Drawing produces real pixels because the class runs in native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The text file holds whatever Screens.texts returns for the root view, encoded as UTF-8.
        Files.write(new File(OUT, name + ".txt").toPath(), Screens.texts(root).getBytes(StandardCharsets.UTF_8));
    }
}
