/*
 * Adds a TEXT_SIZES row under the base colour row, each option labelled with its number; a tap
 * passes the size to onChangeTextSize.
 */
package com.baijiayun.liveuibase.widgets.toolbar

import android.content.Context

/** Colour and size of whiteboard text. */
abstract class BaseDrawTextSettingWindow(context: Context) : BaseSettingWindow(context) {
    init {
        addRow(TEXT_SIZES, { text = it.toString() }) { onChangeTextSize(it) }
    }

    abstract fun onChangeTextSize(textSize: Int)
}
