// Stand-in for DanmakuFlameMaster's DanmakuView (a renderer): a plain View that draws nothing. It
// keeps the parsed comments, the comment clock (DanmakuTimer) and the shown/hidden state, and calls
// back prepared() as the library does. prepare() may run on a background thread.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private volatile IDanmakus danmakus;
    private volatile boolean prepared;
    private volatile boolean visible = true;
    private boolean running;
    private long runningSince;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Parsing and the prepared() call happen here on the calling thread before prepare returns;
     * the library prepares on its draw thread.
     */
    public void prepare(BaseDanmakuParser parser) {
        parser.setTimer(timer);
        parser.setDisplayer(getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().density);
        IDanmakus parsed = parser.getDanmakus();
        danmakus = parsed != null ? parsed : new Danmakus();
        prepared = true;
        if (callback != null) {
            callback.prepared();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Empty here; the library switches its drawing cache.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    /**
     * Before prepare the stub keeps the comment in a new list; the library, lacking a draw
     * handler, drops it.
     */
    public void addDanmaku(BaseDanmaku item) {
        if (danmakus == null) {
            danmakus = new Danmakus();
        }
        item.setTimer(timer);
        danmakus.addItem(item);
    }

    /** The comments held (parsed and added); empty before prepare. */
    public IDanmakus getDanmakus() {
        return danmakus != null ? danmakus : new Danmakus();
    }

    public void start(long position) {
        timer.update(position);
        runningSince = SystemClock.uptimeMillis();
        running = true;
    }

    public void pause() {
        timer.update(getCurrentTime());
        running = false;
    }

    public void resume() {
        if (!running) {
            runningSince = SystemClock.uptimeMillis();
            running = true;
        }
    }

    public void seekTo(Long ms) {
        timer.update(ms);
        runningSince = SystemClock.uptimeMillis();
    }

    public long getCurrentTime() {
        if (running) {
            return timer.currMillisecond + SystemClock.uptimeMillis() - runningSince;
        }
        return timer.currMillisecond;
    }

    /**
     * Only pauses the clock here; the library ends its draw thread.
     */
    public void stop() {
        pause();
    }

    public void release() {
        stop();
        prepared = false;
        danmakus = null;
    }

    public void show() {
        setShown(true);
    }

    public void hide() {
        setShown(false);
    }

    private void setShown(final boolean shown) {
        visible = shown;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean isShown() {
        return visible;
    }
}
