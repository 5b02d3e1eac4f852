package player;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * desc: 悬浮播放器
 */
public class FloatPlayerManager {

    /**
     * BJY 播放器模块，下载任务记为该模块
     */
    public static final int TYPE_BJY = 1;

    /**
     * 正在显示的悬浮播放窗口，没有时为 null
     */
    private static View floatView;

    /**
     * 关闭悬浮播放窗口（正在显示时）
     */
    public static void close() {
        if (floatView != null) {
            ((WindowManager) floatView.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(floatView);
            floatView = null;
        }
    }
}
