/*
 * Builds three rows in order: the base colours, PEN_WIDTHS, and one option per ShapeType named
 * after it. Each tap goes to the matching onChange method.
 */
package com.baijiayun.liveuibase.widgets.toolbar

import android.content.Context

/** Colour, stroke width and shape of whiteboard shapes; the first shape is the default. */
abstract class BaseGraphMenuWindow(context: Context) : BaseSettingWindow(context) {
    class OnShapeChangeModel(val shapeType: ShapeType) {
        enum class ShapeType { Line, Arrow, Rect, Oval }
    }

    init {
        addRow(PEN_WIDTHS.map { WidthSelectData(it) }, { text = it.width.toString() }) { onChangeWidth(it) }
        val shapes = OnShapeChangeModel.ShapeType.values().map { OnShapeChangeModel(it) }
        addRow(shapes, { text = it.shapeType.name }) { onChangeShape(it) }
        // Runs in the constructor, so an override sees the subclass's own fields still
        // uninitialised; shapes[0] is Line, the first declared type.
        initDefaultDrawable(shapes[0])
    }

    /** Told the default shape while the window is built, before any onChange method may run. */
    abstract fun initDefaultDrawable(onShapeChangeModel: OnShapeChangeModel?)

    abstract fun onChangeWidth(widthSelectData: WidthSelectData)

    abstract fun onChangeShape(onShapeChangeModel: OnShapeChangeModel?)
}
