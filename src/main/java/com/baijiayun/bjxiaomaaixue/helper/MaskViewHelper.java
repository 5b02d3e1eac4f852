/*
 * Eye-protection overlay kept as a singleton with one on/off flag. open and close change the flag
 * and add or remove a tagged full-size view on one activity's decor view. Once initApplicationLife
 * has registered it, onActivityResumed applies the current flag to every activity that comes to
 * the front, so other screens catch up on their next resume.
 */
package com.baijiayun.bjxiaomaaixue.helper;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * desc: 护眼蒙板：开启时每个 Activity 最上层盖一层半透明颜色（不拦截触摸）
 */
public class MaskViewHelper implements Application.ActivityLifecycleCallbacks {

    /**
     * Used to find an existing overlay, so open reuses it instead of stacking a second view.
     */
    private static final String MASK_TAG = "eye_protect_mask";

    private static final MaskViewHelper INSTANCE = new MaskViewHelper();

    private boolean showMask;
    /**
     * parseColor reads #AARRGGBB, so the first byte is the overlay's alpha.
     */
    private int maskViewColor = Color.parseColor("#26C9AC54");
    private Application application;

    public static MaskViewHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Only sets the flag; no view changes until open, close or the next resume.
     */
    public MaskViewHelper initShowMask(boolean showMask) {
        this.showMask = showMask;
        return this;
    }

    /**
     * A new color reaches the screen on the next open or resume, not on overlays already shown.
     */
    public MaskViewHelper setMaskViewColor(int maskViewColor) {
        this.maskViewColor = maskViewColor;
        return this;
    }

    /**
     * 之后每个回到前台的 Activity 按开关加上或去掉蒙板（只注册一次）
     */
    public MaskViewHelper initApplicationLife(Application application) {
        // Registers once per Application instance; calling again with the same one does nothing.
        if (this.application != application) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
        return this;
    }

    public void open(Activity activity) {
        showMask = true;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View mask = decorView.findViewWithTag(MASK_TAG);
        if (mask == null) {
            mask = new View(activity);
            mask.setTag(MASK_TAG);
            // Added as the last child of the decor view so it draws above the window content.
            decorView.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mask.setBackgroundColor(maskViewColor);
    }

    public void close(Activity activity) {
        showMask = false;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.removeView(decorView.findViewWithTag(MASK_TAG));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Brings each resumed activity in line with the flag, covering activities that were in the
        // background when open or close was called.
        if (showMask) {
            open(activity);
        } else {
            close(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
