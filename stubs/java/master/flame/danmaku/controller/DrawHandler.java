// Stand-in for DanmakuFlameMaster's draw handler (a renderer): only the Callback interface the app's
// danmaku view callers implement.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);
    }
}
