/*
 * Fluent wrapper over MaterialDialog.Builder: buildMDDialog returns a builder, each setter
 * forwards to the wrapped builder and returns itself for chaining, and show builds and displays
 * the dialog.
 */
package com.baijiayun.bjxiaomaaixue.helper;

import android.app.Activity;

import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * desc: 通用的 Material 风格提示框（标题、内容、确定按钮）
 */
public class BJYDialogHelper {

    public static MDDialogBuilder buildMDDialog(Activity activity) {
        return new MDDialogBuilder(activity);
    }

    public static class MDDialogBuilder {
        private final Activity activity;
        private final MaterialDialog.Builder builder;

        MDDialogBuilder(Activity activity) {
            this.activity = activity;
            builder = new MaterialDialog.Builder(activity);
        }

        public MDDialogBuilder setTitleTxt(String title) {
            builder.title(title);
            return this;
        }

        public MDDialogBuilder setContentTxt(String content) {
            builder.content(content);
            return this;
        }

        public MDDialogBuilder setPositiveTxt(@StringRes int positiveRes) {
            // Resolved through the activity at call time, so the id must name a string resource of
            // this app.
            builder.positiveText(activity.getString(positiveRes));
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = builder.build();
            dialog.show();
            // Returned so the caller can dismiss the dialog or attach listeners later.
            return dialog;
        }
    }
}
