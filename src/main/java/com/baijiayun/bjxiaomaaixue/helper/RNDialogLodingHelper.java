/*
 * Keeps at most one loading dialog in a static field. show takes the top activity from
 * AppStackManager and, on its UI thread, dismisses any previous dialog before building, starting
 * and showing a new one; close posts dismissal to the main looper, where dismiss stops the
 * animation and clears the field.
 */
package com.baijiayun.bjxiaomaaixue.helper;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.manager.AppStackManager;
import com.baijiayun.bjxiaomaaixue.widget.dialog.LoadingView;

/**
 * desc: JS 调用的加载框，显示在栈顶 Activity 上（任意线程调用）
 */
public class RNDialogLodingHelper {

    private static Dialog loadingDialog;

    public static void show(String message) {
        Activity activity = AppStackManager.getAppManager().currentActivity();
        // Nothing is shown when there is no current activity or it is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Replaces any dialog already open, so two show calls leave only the second one.
            dismiss();
            loadingDialog = new Dialog(activity, R.style.BasicCommonDialog);
            loadingDialog.setContentView(R.layout.module_dialog_loading);
            loadingDialog.setCancelable(false);
            ((TextView) loadingDialog.findViewById(R.id.tv_message)).setText(message);
            ((LoadingView) loadingDialog.findViewById(R.id.loading_view)).start();
            loadingDialog.show();
        });
    }

    public static void close() {
        // Always posted, even on the main thread; since show also queues on the main looper when
        // called from another thread, a close issued after show on the same thread runs after it.
        new Handler(Looper.getMainLooper()).post(RNDialogLodingHelper::dismiss);
    }

    private static void dismiss() {
        if (loadingDialog != null) {
            ((LoadingView) loadingDialog.findViewById(R.id.loading_view)).stop();
            loadingDialog.dismiss();
            // Cleared so a later close or show finds nothing left to dismiss.
            loadingDialog = null;
        }
    }
}
