// Replacement for DanmakuFlameMaster's IDanmakus: a collection of comments ordered by time.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
    void addItem(BaseDanmaku item);

    int size();
}
