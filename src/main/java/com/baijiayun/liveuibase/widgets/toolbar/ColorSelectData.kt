/*
 * Wraps one packed ARGB colour from COLORS, passed on to onChangeColor.
 */
package com.baijiayun.liveuibase.widgets.toolbar

import androidx.annotation.ColorInt

class ColorSelectData(@ColorInt val colorInt: Int)
