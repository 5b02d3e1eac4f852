/*
 * Tests the live-show screen through top-level helpers. startLiveShow builds LiveShowActivity from
 * an intent carrying room code, user name and number. idle advances the main looper's clock so
 * timed steps, such as entering the room or the lottery animation, complete. routerViewModel
 * fetches the activity's RouterViewModel, and shown lists the attached fragments of a type. Tests
 * check the loading, error and lottery fragments in order, plus the exit hook kept in the static
 * LiveShowSDKWithUI.roomExitListener. clearHook resets that hook so one test's listener cannot
 * leak into the next.
 */
package com.baijiayun.liveshow.ui

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.models.LPLotteryResultModel
import com.baijiayun.livecore.models.LPLotteryResultModel.LPLotteryHitModel
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveshow.ui.error.ErrorPadFragment
import com.baijiayun.liveshow.ui.loading.LoadingPadFragment
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.toolbox.lottery.LotteryAnimFragment
import com.baijiayun.liveuibase.toolbox.lottery.LotteryFragment
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * idleFor moves the fake clock and runs every task due by then, delayed ones included; with 0 it
 * runs only what is already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Starts the live-show screen for user 7, as an intent would. */
fun startLiveShow(code: String? = "10086"): LiveShowActivity = Robolectric.buildActivity(LiveShowActivity::class.java,
    Intent().putExtra(LiveShowActivity.EXTRA_ROOM_CODE, code).putExtra(LiveShowActivity.EXTRA_USER_NAME, "Li Lei")
        .putExtra(LiveShowActivity.EXTRA_USER_NUMBER, "7")).setup().get()

/** Enters the room, has it announce a lottery won by [winners] and lets the draw play out. */
fun showLotteryCard(vararg winners: String): LiveShowActivity = startLiveShow().also {
    // The lottery is announced only after the enter-room delay, as in
    // loadingThenRoomThenLotteryAnimThenCard.
    idle(LiveSDK.ENTER_ROOM_MILLIS)
    routerViewModel(it).liveRoom.toolBoxVM.announceLotteryResult(
        LPLotteryResultModel(42L, "Book", winners.map { number -> LPLotteryHitModel(number, "User $number") }))
    // 100 ms beyond the animation lets callbacks posted at its end run as well.
    idle(LotteryAnimFragment.ANIM_DURATION + 100)
}

/**
 * ViewModelProvider returns the instance already stored for the activity, creating one only if
 * none exists.
 */
fun routerViewModel(activity: LiveShowActivity) = ViewModelProvider(activity)[RouterViewModel::class.java]

/**
 * Counts only fragments currently in the support fragment manager, so removed ones drop out.
 */
inline fun <reified T> LiveShowActivity.shown() = supportFragmentManager.fragments.filterIsInstance<T>()

@RunWith(RobolectricTestRunner::class)
class LiveShowActivityTest {
    @After
    fun clearHook() {
        // The listener is static, so it is cleared after each test.
        LiveShowSDKWithUI.roomExitListener = null
    }

    @Test
    fun loadingThenRoomThenLotteryAnimThenCard() {
        val activity = startLiveShow()
        assertEquals(1, activity.shown<LoadingPadFragment>().size)
        idle(LiveSDK.ENTER_ROOM_MILLIS)
        assertTrue(activity.shown<LoadingPadFragment>().isEmpty())
        assertEquals("教室 10086 · Li Lei", activity.findViewById<TextView>(R.id.tvRoomInfo).text.toString())
        assertTrue(routerViewModel(activity) is LiveShowRouterViewModel)

        routerViewModel(activity).liveRoom.toolBoxVM.announceLotteryResult(LPLotteryResultModel(1L, "Pen", emptyList()))
        idle(LotteryAnimFragment.ANIM_DURATION) // the draw's frames run the clock on to its end
        // The lotteryAnimFragment field stays set after the animation fragment is removed, so the
        // two are checked separately.
        assertTrue(activity.lotteryAnimFragment != null && activity.shown<LotteryAnimFragment>().isEmpty())
        assertEquals(1, activity.shown<LotteryFragment>().size)
        routerViewModel(activity).liveRoom.toolBoxVM.announceLotteryResult(LPLotteryResultModel(2L, "Cup", emptyList()))
        idle(LotteryAnimFragment.ANIM_DURATION) // a second card replaces the open one
        assertEquals(1, activity.shown<LotteryFragment>().size)

        // Dismissal goes through the view model's action; idle() then runs the posted removal.
        routerViewModel(activity).actionDismissLottery.call(Unit)
        idle()
        assertTrue(activity.shown<LotteryFragment>().isEmpty())
    }

    @Test
    fun enteringFailsShowsErrorWithItsMessage() {
        // An empty room code fails entry after the same delay, and the error pane replaces
        // loading.
        val activity = startLiveShow(code = "")
        idle(LiveSDK.ENTER_ROOM_MILLIS)
        assertEquals(1, activity.shown<ErrorPadFragment>().size)
        assertTrue(activity.shown<LoadingPadFragment>().isEmpty())
        assertEquals("room code is empty", activity.findViewById<TextView>(R.id.tvErrorMessage).text.toString())
    }

    @Test
    fun leavingGoesThroughTheExitHookAndBothAnswersFinish() {
        // Both exit() and cancel() must finish the screen; each round installs a fresh listener
        // and a fresh activity.
        for (answer in listOf<(LiveShowSDKWithUI.LPRoomExitCallback) -> Unit>({ it.exit() }, { it.cancel() })) {
            var callback: LiveShowSDKWithUI.LPRoomExitCallback? = null
            LiveShowSDKWithUI.roomExitListener = { _, cb -> callback = cb }
            val activity = startLiveShow()
            @Suppress("DEPRECATION") activity.onBackPressed()
            // Back only hands a callback to the listener; the activity keeps running until that
            // callback is answered.
            assertTrue(callback is RoomExitCallback && !activity.isFinishing)
            answer(callback!!)
            assertTrue(activity.isFinishing)
        }
        // With no listener, back finishes the activity directly.
        LiveShowSDKWithUI.roomExitListener = null
        val activity = startLiveShow()
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
