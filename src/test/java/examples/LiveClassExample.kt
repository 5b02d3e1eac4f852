/*
 * Starts LiveShowActivity by intent with a room code, a name and a user number, then moves the
 * main looper's clock by hand and prints the fragments and visible texts after each step. It
 * announces a lottery result through the router view model and fills in and submits the claim
 * form. It then works RemindDialog and taps three drawing popups, printing the drawing settings
 * they leave in the view model. Finally it sets the room exit hook and presses back. Native
 * graphics mode lets Screen.save draw real pixels for the two screenshots.
 */
package examples

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.baijiayun.bjxiaomaaixue.Screen
import com.baijiayun.blive.network.BLiveConstants
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.models.LPLotteryResultModel
import com.baijiayun.livecore.models.LPLotteryResultModel.LPLotteryHitModel
import com.baijiayun.liveshow.ui.LiveShowActivity
import com.baijiayun.liveshow.ui.LiveShowSDKWithUI
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.ppt.RemindDialog
import com.baijiayun.liveuibase.ppt.popupwindow.DrawGraphPopupWindow
import com.baijiayun.liveuibase.ppt.popupwindow.DrawWidthPopupWindow
import com.baijiayun.liveuibase.ppt.popupwindow.DrawWordPopupWindow
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * README example "Live class UI": starts LiveShowActivity by intent and works its controls, printing what
 * they show and saving screenshots of the lottery card and a picker. Asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LiveClassExample {
    /**
     * Moves the main looper's clock forward and runs what falls due; idle(0) runs only what is
     * already due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Walks the view tree depth first, skipping any view that is not shown along with its
     * children. An empty EditText yields its hint in brackets. An empty text with no hint yields
     * an empty string, which the final filter drops.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString().ifEmpty { (view as? EditText)?.hint?.let { "[$it]" } ?: "" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }.filter { it.isNotEmpty() }

    /**
     * Rows are the direct children of the popup's content view, and options are the children of a
     * row, both counted from 0. For example, tap(2, 2) clicks the third option of the third row.
     */
    private fun PopupWindow.tap(row: Int, option: Int) =
        ((contentView as ViewGroup).getChildAt(row) as ViewGroup).getChildAt(option).performClick()

    /**
     * One line per step: the simple class names of the attached fragments, then the visible texts.
     */
    private fun screen(step: String, activity: LiveShowActivity) =
        println("== $step: ${activity.supportFragmentManager.fragments.map { it.javaClass.simpleName }} ${texts(activity.window.decorView)}")

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(LiveShowActivity::class.java, Intent().putExtra(LiveShowActivity.EXTRA_ROOM_CODE, "10086")
            .putExtra(LiveShowActivity.EXTRA_USER_NAME, "Li Lei").putExtra(LiveShowActivity.EXTRA_USER_NUMBER, "7")).setup().get()
        screen("started", activity)
        // Lets the room-entry time pass on the clock before the entered screen is printed.
        idle(LiveSDK.ENTER_ROOM_MILLIS)
        screen("entered", activity)

        val vm = ViewModelProvider(activity)[RouterViewModel::class.java]
        // User number 7 is one of the two hits and matches the number in the intent. The 2000 ms
        // idle lets the animation play before the card is printed.
        vm.liveRoom.toolBoxVM.announceLotteryResult(LPLotteryResultModel(System.currentTimeMillis(), "Notebook",
            listOf(LPLotteryHitModel("7", "Li Lei"), LPLotteryHitModel("9", "Han Meimei"))))
        idle(2000)
        screen("lottery result: ${activity.lotteryAnimFragment?.javaClass?.simpleName} played, then the card", activity)
        // Submitting the empty form brings up its warnings, which the screenshot then captures.
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        idle(0)
        screen("submit with an empty form", activity)
        println("Screenshot: ${Screen.save(activity.window.decorView, "lottery-card")}")
        activity.findViewById<EditText>(R.id.etUserName).setText("Li Lei")
        activity.findViewById<EditText>(R.id.etPhone).setText("13800138000")
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        idle(0)
        screen("submitted; the room stored ${vm.liveRoom.toolBoxVM.lotteryClaims}", activity)
        // A third submit after the claim has been stored; the line that follows prints what
        // remains.
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        idle(0)
        screen("done", activity)

        val dialog = RemindDialog(object : RemindDialog.RemindClickListener {
            override fun check(isChecked: Boolean) = println("RemindDialog: check($isChecked)")
            override fun eraseAll() = println("RemindDialog: eraseAll()")
        })
        dialog.show(activity.supportFragmentManager, "remind")
        idle(0)
        val window = dialog.requireDialog().window!!
        println("RemindDialog shows ${texts(window.decorView)}")
        window.findViewById<View>(R.id.dialog_not_remind_tv).performClick()
        window.findViewById<View>(R.id.dialog_confirm_tv).performClick()

        // The popup is anchored under the room info view. Its content is then measured with
        // unspecified sizes and laid out at that size, so it has a non-zero size to draw.
        val graph = DrawGraphPopupWindow(activity, vm).apply { showAsDropDown(activity.findViewById(R.id.tvRoomInfo)) }
        graph.contentView.apply { measure(0, 0); layout(0, 0, measuredWidth, measuredHeight) }
        println("Screenshot: ${Screen.save(graph.contentView, "draw-graph-popup")}")
        println("DrawGraphPopupWindow shows ${texts(graph.contentView)}; default shape ${vm.drawGraphChange.value?.shapeType}")
        graph.tap(2, 2)
        graph.tap(0, 4)
        // These two popups are never shown; performClick still runs their option handlers, which
        // write to the view model.
        DrawWordPopupWindow(activity, vm).tap(1, 3)
        DrawWidthPopupWindow(true, activity, vm).tap(1, 0)
        // drawColorChange is read with !!, so the colour must have a value by now.
        println("RouterViewModel: shape ${vm.drawGraphChange.value?.shapeType}, colour #${Integer.toHexString(vm.drawColorChange.value!!.colorInt)}, text size ${vm.drawTextSizeChange.value}, marker width ${vm.drawWidthChange.value?.width}")
        println("BLiveConstants.getHostUrl(0, 1, 2): ${(0..2).map { BLiveConstants.getHostUrl(it) }}")

        // The hook receives the exit callback of the back press; this one prints the callback's
        // class and calls exit() at once.
        LiveShowSDKWithUI.roomExitListener = { _, callback -> println("exit hook got ${callback.javaClass.simpleName}"); callback.exit() }
        @Suppress("DEPRECATION") activity.onBackPressed()
        println("after back: finishing=${activity.isFinishing}")
    }
}
