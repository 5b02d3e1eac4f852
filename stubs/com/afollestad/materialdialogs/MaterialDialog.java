// Stand-in for material-dialogs 0.9.x MaterialDialog (the library needs the old support library): its Builder over the platform AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;

public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        setMessage(builder.content);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, (d, w) -> call(builder.onPositive, DialogAction.POSITIVE));
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (d, w) -> call(builder.onNegative, DialogAction.NEGATIVE));
        }
        setOnShowListener(d -> {
            if (builder.positiveColor != null) getButton(BUTTON_POSITIVE).setTextColor(builder.positiveColor);
            if (builder.negativeColor != null) getButton(BUTTON_NEGATIVE).setTextColor(builder.negativeColor);
        });
    }

    private void call(SingleButtonCallback callback, DialogAction which) {
        if (callback != null) callback.onClick(this, which);
    }

    public static class Builder {
        protected final Context context;
        CharSequence content, positiveText, negativeText;
        Integer positiveColor, negativeColor;
        SingleButtonCallback onPositive, onNegative;
        boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceled) {
            this.canceledOnTouchOutside = canceled;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
