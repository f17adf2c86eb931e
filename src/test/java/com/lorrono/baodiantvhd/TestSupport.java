package com.lorrono.baodiantvhd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import java.util.function.BooleanSupplier;
import org.junit.Assert;

/** Idles the paused main looper while background threads (real HTTP) finish. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                Assert.fail("condition not met within 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Ends a test while its application still runs: late replies of its background threads are
     * handled and its windows removed, so nothing of it runs while Robolectric starts the next test.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 5000;
        // until the main looper has had nothing to do for 100 ms (at most 5 s)
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Points net.ApiUrls at an address where nothing listens (port 1). */
    public static Context unreachableBackend(Context app) {
        return unreachableBackend(app, () -> true);
    }

    /** Points net.ApiUrls at an address where nothing listens (port 1) whenever {@code down} holds. */
    public static Context unreachableBackend(Context app, BooleanSupplier down) {
        Resources r = app.getResources();
        Resources dead = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.api_base_url && down.getAsBoolean() ? "http://127.0.0.1:1/" : super.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return dead;
            }
        };
    }
}
