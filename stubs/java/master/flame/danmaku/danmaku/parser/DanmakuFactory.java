// Replacement for DanmakuFlameMaster's DanmakuFactory: makes a comment of a known type (scrolling
// right-to-left 1, fixed bottom 4, fixed top 5, scrolling left-to-right 6, special 7) and fills its text.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    /** Null for an unknown type. dispWidth is the width of the display the comment crosses. */
    public static BaseDanmaku createDanmaku(int type, float dispWidth) {
        switch (type) {
            case BaseDanmaku.TYPE_SCROLL_RL:
            case BaseDanmaku.TYPE_FIX_BOTTOM:
            case BaseDanmaku.TYPE_FIX_TOP:
            case BaseDanmaku.TYPE_SCROLL_LR:
            case BaseDanmaku.TYPE_SPECIAL:
                return new BaseDanmaku(type);
            default:
                return null;
        }
    }

    /** Sets the text; "/n" in it breaks lines, as in the library. */
    public static void fillText(BaseDanmaku danmaku, String text) {
        danmaku.text = text;
        if (text != null && text.contains("/n")) {
            danmaku.lines = text.split("/n", -1);
        } else {
            danmaku.lines = null;
        }
    }
}
