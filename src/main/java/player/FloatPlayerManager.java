package player;

/**
 * desc: 悬浮播放器
 */
public class FloatPlayerManager {

    /**
     * 百家云播放器模块，下载任务记为该模块
     */
    public static final int TYPE_BJY = 1;
}
