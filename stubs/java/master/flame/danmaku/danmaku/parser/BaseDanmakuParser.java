// Replacement for DanmakuFlameMaster's BaseDanmakuParser. The protected fields keep the short names
// the app's parsers read: b_3 the data source, c the timer, f the display density, h the display
// width (handed to DanmakuFactory.createDanmaku).
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {
    protected IDataSource<?> b_3;
    protected DanmakuTimer c;
    protected float f = 1.0f;
    protected float h;
    private IDanmakus danmakus;

    public BaseDanmakuParser load(IDataSource<?> source) {
        b_3 = source;
        return this;
    }

    public BaseDanmakuParser setTimer(DanmakuTimer timer) {
        c = timer;
        return this;
    }

    public BaseDanmakuParser setDisplayer(float width, float density) {
        h = width;
        f = density;
        return this;
    }

    /** Parses once and keeps the result; the data source is released afterwards. */
    public synchronized IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
            release();
        }
        return danmakus;
    }

    protected abstract IDanmakus parse();

    public void release() {
        if (b_3 != null) {
            b_3.release();
        }
        b_3 = null;
    }
}
