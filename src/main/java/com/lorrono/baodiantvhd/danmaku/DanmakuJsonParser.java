/*
 * Turns a JSON array of danmaku entries into a Danmakus collection for the flame danmaku library.
 * parse accepts only a JSONSource, and parseDanmakusInto builds one item per entry. For each entry
 * it reads the mode, the start time, the color, the font size and the content. Each item is sized
 * from the display density and linked to the parser's timer. Any entry with a missing field or a
 * bad number is printed and skipped, and the rest still load.
 */
package com.lorrono.baodiantvhd.danmaku;

import android.graphics.Color;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.android.JSONSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DanmakuJsonParser extends BaseDanmakuParser {

    /**
     * Never returns null: anything but a JSONSource in mDataSource gives an empty Danmakus.
     */
    @Override
    public Danmakus parse() {
        if (mDataSource != null) {
            if (mDataSource instanceof JSONSource) {
                return parseDanmakus(((JSONSource) mDataSource).data());
            }
        }
        return new Danmakus();
    }
    
    /**
     * 初始化弹幕，用于显示
     * @param danmakulist
     * @return
     */
    private Danmakus parseDanmakus(JSONArray danmakulist) {
        Danmakus danmakus = new Danmakus();
        if (danmakulist != null && danmakulist.length() != 0) {
            danmakus = parseDanmakusInto(danmakulist, danmakus);
        }
        return danmakus;
    }

    /**
     * 初始化弹幕，回调使用 JSONArray
     * @param danmakulist
     * @param danmakus
     * @return
     */
    private Danmakus parseDanmakusInto(JSONArray danmakulist, Danmakus danmakus) {
        if (danmakus == null) {
            danmakus = new Danmakus();
        }
        if (danmakulist == null || danmakulist.length() == 0) {
            return danmakus;
        }

        for (int i = 0; i < danmakulist.length(); i++) {
            try {
                JSONObject danmaku = danmakulist.getJSONObject(i);
                int mode = BaseDanmaku.TYPE_SCROLL_RL;
                // Only the five supported modes are kept; any other mode falls back to
                // right-to-left scrolling.
                switch (danmaku.getInt("mode")) {
                    case BaseDanmaku.TYPE_SCROLL_RL:
                    case BaseDanmaku.TYPE_SCROLL_LR:
                    case BaseDanmaku.TYPE_FIX_BOTTOM:
                    case BaseDanmaku.TYPE_FIX_TOP:
                    case BaseDanmaku.TYPE_SPECIAL:
                        mode = danmaku.getInt("mode");
                        break;
                    default:
                        mode = BaseDanmaku.TYPE_SCROLL_RL;
                        break;
                }
                // stime is seconds given as text, so "12.5" becomes 12500 ms; a non-numeric value
                // throws NumberFormatException, which skips the entry.
                long time = (long) (Float.parseFloat(danmaku.getString("stime")) * 1000f);
                long colorValue = Long.parseLong(danmaku.getString("color"));
                int color;
                // Values strictly inside the int range are cast and forced opaque, so 16777215
                // (0xFFFFFF) becomes 0xFFFFFFFF, white. Values at or beyond either limit use -1,
                // which is also opaque white.
                if (colorValue < 0x7FFFFFFF && colorValue > (-0x7FFFFFFF -1)) {
                    color = ((int) colorValue | 0xFF000000);
                } else {
                    color = -1;
                }
                float size = 25;
                // A font_size of 20 or less gives 20; anything larger gives 25.
                if (danmaku.getInt("font_size") <= 20.0f) {
                    size = 20;
                } else {
                    size = 25;
                }

                // If the factory returns null, the entry is dropped without an error.
                BaseDanmaku item = DanmakuFactory.createDanmaku(mode, mDispWidth);
                if (item != null) {
                    item.time = time;
                    // Base size scaled by (mDispDensity - 0.6); e.g. with a density of 1.6 a size
                    // of 25 stays 25.
                    item.textSize = size * (mDispDensity - 0.6f);
                    item.textColor = color;
                    // Forcing alpha to 0xFF keeps every color at or above Color.BLACK as a signed
                    // int, so only pure black text gets a white shadow and all other colors get a
                    // black one.
                    item.textShadowColor = (color <= Color.BLACK ? Color.WHITE : Color.BLACK);
                    DanmakuFactory.fillText(item, danmaku.getString("content"));
                    // The index is the entry's position in the JSON array, so skipped entries
                    // leave gaps.
                    item.index = i;
                    item.setTimer(mTimer);
                    danmakus.addItem(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return danmakus;
    }
}
