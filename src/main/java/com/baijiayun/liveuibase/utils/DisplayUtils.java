/*
 * Static checks and conversions that read the context's resources, so they follow the current
 * configuration.
 */
package com.baijiayun.liveuibase.utils;

import android.content.Context;
import android.content.res.Configuration;

public final class DisplayUtils {

    /** A tablet: the smallest screen side is 600dp or more. */
    public static boolean isPad(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dip2px(Context context, float dp) {
        // Adds 0.5 before the int cast to round: 15dp at density 1.5 is 22.5, plus 0.5 is 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
