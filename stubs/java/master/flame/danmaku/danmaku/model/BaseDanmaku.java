// Replacement for DanmakuFlameMaster's BaseDanmaku: one comment (type, time, text, colour, size).
package master.flame.danmaku.danmaku.model;

/**
 * Concrete here with a stored type; the library's is abstract, one subclass per type.
 */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;
    public static final int TYPE_SCROLL_LR = 6;
    public static final int TYPE_SPECIAL = 7;

    private final int type;
    public long time;
    public String text;
    public String[] lines;
    public int textColor;
    public int textShadowColor;
    public float textSize = -1;
    public int index;
    private DanmakuTimer timer;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTimer(DanmakuTimer timer) {
        this.timer = timer;
    }
}
