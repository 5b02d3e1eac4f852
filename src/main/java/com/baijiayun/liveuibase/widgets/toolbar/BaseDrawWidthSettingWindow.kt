/*
 * Adds one width row under the base colour row, taken from MARKER_WIDTHS when showMarker is true
 * and from PEN_WIDTHS otherwise; a tapped width goes to onChangeWidth.
 */
package com.baijiayun.liveuibase.widgets.toolbar

import android.content.Context

/** Colour and stroke width of the pen, or of the marker when [showMarker]. */
abstract class BaseDrawWidthSettingWindow(showMarker: Boolean, context: Context) : BaseSettingWindow(context) {
    init {
        addRow((if (showMarker) MARKER_WIDTHS else PEN_WIDTHS).map { WidthSelectData(it) }, { text = it.width.toString() }) { onChangeWidth(it) }
    }

    abstract fun onChangeWidth(widthSelectData: WidthSelectData)
}
