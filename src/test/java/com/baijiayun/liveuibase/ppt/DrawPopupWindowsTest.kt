/*
 * Tests the drawing pickers, which write their choices into a RouterViewModel's live data. Each
 * popup's content is a LinearLayout of rows, with colours in row 0. tap() clicks a child of a row,
 * so its indexes follow layout order. The first test shares one vm across all three windows, so
 * later windows start from values set by earlier ones. The tablet test checks that the sw600dp
 * layout turns the rows horizontal.
 */
package com.baijiayun.liveuibase.ppt

import android.graphics.Color
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.baijiayun.liveuibase.ppt.popupwindow.DrawGraphPopupWindow
import com.baijiayun.liveuibase.ppt.popupwindow.DrawWidthPopupWindow
import com.baijiayun.liveuibase.ppt.popupwindow.DrawWordPopupWindow
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import com.baijiayun.liveuibase.widgets.toolbar.BaseGraphMenuWindow.OnShapeChangeModel.ShapeType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DrawPopupWindowsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val vm = RouterViewModel()

    /** Taps option [option] of row [row] (0: colours, then widths / shapes / text sizes). */
    private fun PopupWindow.tap(row: Int, option: Int) =
        ((contentView as ViewGroup).getChildAt(row) as ViewGroup).getChildAt(option).performClick()

    @Test
    fun pickersPushColourWidthShapeAndTextSizeIntoRouterViewModel() {
        val graph = DrawGraphPopupWindow(context, vm)
        // Building the graph window already sets the Line shape, while the colour stays unset
        // until a tap.
        assertEquals(ShapeType.Line, vm.drawGraphChange.value!!.shapeType)
        assertNull(vm.drawColorChange.value)
        graph.tap(0, 1)
        assertEquals(Color.RED, vm.drawColorChange.value!!.colorInt)
        graph.tap(1, 2)
        assertEquals(6, vm.drawWidthChange.value!!.width)
        graph.tap(2, 3)
        assertEquals(ShapeType.Oval, vm.drawGraphChange.value!!.shapeType)

        // Building the marker window leaves the width of 6 from the graph window in place.
        val marker = DrawWidthPopupWindow(true, context, vm)
        assertEquals(6, vm.drawWidthChange.value!!.width)
        // Width options differ per window: option 0 here gives 10, while option 2 in the graph
        // window gave 6.
        marker.tap(1, 0)
        assertEquals(10, vm.drawWidthChange.value!!.width)
        marker.tap(0, 4)
        assertEquals(Color.BLUE, vm.drawColorChange.value!!.colorInt)

        val word = DrawWordPopupWindow(context, vm)
        word.tap(1, 2)
        assertEquals(20, vm.drawTextSizeChange.value)
        word.tap(0, 0)
        assertEquals(Color.BLACK, vm.drawColorChange.value!!.colorInt)
        // On the default narrow screen the rows stack vertically.
        assertEquals(LinearLayout.VERTICAL, (word.contentView as LinearLayout).orientation)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun onTabletsTheRowsStandSideBySide() {
        for (window in listOf(DrawGraphPopupWindow(context, vm), DrawWidthPopupWindow(false, context, vm), DrawWordPopupWindow(context, vm))) {
            assertEquals(LinearLayout.HORIZONTAL, (window.contentView as LinearLayout).orientation)
        }
    }
}
