/*
 * A PopupWindow whose content is a LinearLayout of rows. The base constructor adds the colour row
 * and subclass constructors add theirs through addRow, each option a 40dp square TextView whose
 * tap calls the row's pick. setDirectionMode orients rows and options and is reapplied after each
 * addRow.
 */
package com.baijiayun.liveuibase.widgets.toolbar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.baijiayun.liveuibase.utils.DisplayUtils

/**
 * A drawing-settings popup: rows of options (colours, widths, shapes, text sizes). A tap marks the
 * option and hands it to its row's onChange method; nothing is handed on before a tap.
 */
abstract class BaseSettingWindow(private val context: Context) : PopupWindow(context) {
    private val rows = LinearLayout(context)
    /**
     * Remembered so rows added later take the current mode; it stays 0, stacked rows, until set.
     */
    private var directionMode = 0

    init {
        contentView = rows
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        isFocusable = true
        // Runs in the base constructor, so the colour row always comes first.
        addRow(COLORS.map { ColorSelectData(it) }, { setBackgroundColor(it.colorInt) }) { onChangeColor(it) }
    }

    abstract fun onChangeColor(colorSelectData: ColorSelectData?)

    protected fun <T> addRow(options: List<T>, show: TextView.(T) -> Unit, pick: (T) -> Unit) {
        val row = LinearLayout(context)
        val size = DisplayUtils.dip2px(context, 40f)
        for (option in options) {
            row.addView(TextView(context).apply {
                gravity = Gravity.CENTER
                show(option)
                // A tap leaves the tapped option at full alpha and dims its row-mates to 0.4
                // before calling pick; until the first tap all options stay at full alpha.
                setOnClickListener { v ->
                    for (i in 0 until row.childCount) row.getChildAt(i).alpha = if (row.getChildAt(i) == v) 1f else 0.4f
                    pick(option)
                }
            }, LinearLayout.LayoutParams(size, size))
        }
        rows.addView(row)
        setDirectionMode(directionMode)
    }

    /** 0: the rows stacked (a toolbar at the bottom); 1: side by side as columns (a tablet's side toolbar). */
    fun setDirectionMode(mode: Int) {
        directionMode = mode
        // Mode 1 puts rows side by side with options in columns; any other value, not only 0,
        // stacks rows with options in a line.
        rows.orientation = if (mode == 1) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        for (i in 0 until rows.childCount) {
            (rows.getChildAt(i) as LinearLayout).orientation = if (mode == 1) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        }
    }

    companion object {
        val COLORS = listOf(Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA)
        val PEN_WIDTHS = listOf(2, 4, 6, 8)
        val MARKER_WIDTHS = listOf(10, 16, 24)
        val TEXT_SIZES = listOf(12, 16, 20, 24)
    }
}
