// Stand-in for the player's floating-window manager: no floating player window is opened here.
package player;

public class FloatPlayerManager {

    /**
     * BJY 播放器模块，下载任务记为该模块
     */
    public static final int TYPE_BJY = 1;

    public static void close() {
        // No floating player window is ever shown, so there is none to remove.
    }
}
