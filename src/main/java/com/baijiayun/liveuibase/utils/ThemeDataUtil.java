/*
 * Static lookups: a fixed drawable through ContextCompat, and colours resolved against the calling
 * context's theme.
 */
package com.baijiayun.liveuibase.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.baijiayun.liveuibase.R;

/** The live-class UI's themed colours and drawables. */
public final class ThemeDataUtil {

    public static Drawable getDrawableProductButtonBg(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.bjy_base_bg_product_button);
    }

    /** The colour the context's theme gives the attribute {@code attrId}; grey where the theme has none. */
    public static int getColorFromThemeConfigByAttrId(Context context, int attrId) {
        // A one-entry attribute array, so index 0 is attrId; the TypedArray is recycled before
        // returning since it comes from a shared pool.
        TypedArray array = context.obtainStyledAttributes(new int[]{attrId});
        int color = array.getColor(0, Color.GRAY);
        array.recycle();
        return color;
    }
}
