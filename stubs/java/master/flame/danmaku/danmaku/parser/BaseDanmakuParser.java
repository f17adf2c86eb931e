// Replacement for DanmakuFlameMaster's BaseDanmakuParser. The protected fields the app's parsers
// read: mDataSource, mTimer, mDispDensity and mDispWidth (handed to DanmakuFactory.createDanmaku).
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {
    protected IDataSource<?> mDataSource;
    protected DanmakuTimer mTimer;
    protected float mDispDensity = 1.0f;
    protected float mDispWidth;
    private IDanmakus danmakus;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    public BaseDanmakuParser setTimer(DanmakuTimer timer) {
        mTimer = timer;
        return this;
    }

    public BaseDanmakuParser setDisplayer(float width, float density) {
        mDispWidth = width;
        mDispDensity = density;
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
        if (mDataSource != null) {
            mDataSource.release();
        }
        mDataSource = null;
    }
}
