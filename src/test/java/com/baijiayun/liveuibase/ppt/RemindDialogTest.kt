/*
 * Shows RemindDialog in a bare FragmentActivity, records each listener call as a string, and
 * checks the window width, the order of the calls and that confirming removes the dialog.
 */
package com.baijiayun.liveuibase.ppt

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.baijiayun.liveshow.ui.idle
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.DisplayUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemindDialogTest {
    @Test
    fun labelAndCheckboxReportAndConfirmErasesThenCloses() {
        val reported = mutableListOf<String>()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = RemindDialog(object : RemindDialog.RemindClickListener {
            override fun check(isChecked: Boolean) {
                reported += "check $isChecked"
            }

            override fun eraseAll() {
                reported += "erase"
            }
        })
        dialog.show(activity.supportFragmentManager, "remind")
        // Runs the queued fragment transaction, so the dialog and its window exist before
        // requireDialog is called.
        idle()
        val window = dialog.requireDialog().window!!
        // The window width is 280 dp converted to pixels for this activity.
        assertEquals(DisplayUtils.dip2px(activity, 280f), window.attributes.width)
        // Tapping the label toggles the unchecked box and reports true. Tapping the box itself
        // then reports false. These are the first two recorded entries.
        window.findViewById<View>(R.id.dialog_not_remind_tv).performClick()
        window.findViewById<View>(R.id.dialog_not_remind_cb).performClick()
        window.findViewById<View>(R.id.dialog_confirm_tv).performClick()
        idle()
        assertEquals(listOf("check true", "check false", "erase"), reported)
        assertTrue(!dialog.isAdded)
    }
}
