// Replacement for DanmakuFlameMaster's DanmakuGlobalConfig: the display settings the player sets
// (type visibility, on-screen count, scroll speed, text scale, stroke style).
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {
    public static DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

    public boolean FTDanmakuVisibility = true;
    public boolean FBDanmakuVisibility = true;
    public boolean R2LDanmakuVisibility = true;
    /** -1 automatic, 0 unlimited, otherwise the most comments on screen at once. */
    public int maximumNumsInScreen = -1;
    public float scrollSpeedFactor = 1.0f;
    public float scaleTextSize = 1.0f;
    /** 2 is a stroke of danmakuStyleValue. */
    public int danmakuStyle = -1;
    public float danmakuStyleValue;

    public DanmakuGlobalConfig setFTDanmakuVisibility(boolean visible) {
        FTDanmakuVisibility = visible;
        return this;
    }

    public DanmakuGlobalConfig setFBDanmakuVisibility(boolean visible) {
        FBDanmakuVisibility = visible;
        return this;
    }

    public DanmakuGlobalConfig setR2LDanmakuVisibility(boolean visible) {
        R2LDanmakuVisibility = visible;
        return this;
    }

    public DanmakuGlobalConfig setMaximumVisibleSizeInScreen(int maxSize) {
        maximumNumsInScreen = maxSize;
        return this;
    }

    public DanmakuGlobalConfig setScrollSpeedFactor(float p) {
        scrollSpeedFactor = p;
        return this;
    }

    public DanmakuGlobalConfig setScaleTextSize(float p) {
        scaleTextSize = p;
        return this;
    }

    public DanmakuGlobalConfig setDanmakuStyle(int style, float value) {
        danmakuStyle = style;
        danmakuStyleValue = value;
        return this;
    }
}
