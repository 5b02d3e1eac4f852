/*
 * Drives the lottery result card that showLotteryCard opens in LiveShowActivity, tapping its views
 * and reading its texts, its warnings and the claims stored on the router view model. The tests
 * differ in the user numbers they pass: with 7 among them the claim form appears, with only 3 the
 * sorry text, with none the no-result text. The card counts as gone once no LotteryFragment is
 * shown.
 */
package com.baijiayun.liveuibase.toolbox.lottery

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.baijiayun.livecore.LiveRoom.ToolBoxVM.LotteryClaim
import com.baijiayun.liveshow.ui.LiveShowActivity
import com.baijiayun.liveshow.ui.idle
import com.baijiayun.liveshow.ui.routerViewModel
import com.baijiayun.liveshow.ui.showLotteryCard
import com.baijiayun.liveshow.ui.shown
import com.baijiayun.liveuibase.R
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The result card as LiveShowActivity shows it to user 7. */
@RunWith(RobolectricTestRunner::class)
class LotteryFragmentTest {
    private lateinit var activity: LiveShowActivity

    private fun <T : View> v(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    /**
     * The idle after the click runs whatever the click posted before the next assertion. The
     * click's result is returned.
     */
    private fun tap(id: Int) = v<View>(id).performClick().also { idle() }
    /**
     * The card's message is the first child of lotteryContentLayout; the cast throws if that child
     * is not a TextView.
     */
    private fun contentText() = (v<ViewGroup>(R.id.lotteryContentLayout).getChildAt(0) as TextView).text.toString()
    private fun cardShown() = activity.shown<LotteryFragment>().isNotEmpty()

    @Test
    fun winnerFormWarnsUntilValidThenSubmitsAndIsDone() {
        activity = showLotteryCard("3", "7")
        tap(R.id.btnSubmit)
        assertEquals(activity.getString(R.string.live_name_edit_tip), text(R.id.tvUserNameWarn))
        assertEquals(activity.getString(R.string.live_phone_edit_tip), text(R.id.tvPhoneWarn))
        v<EditText>(R.id.etUserName).setText("Li Lei")
        // The warning clears as soon as the name is typed, without another submit.
        assertEquals("", text(R.id.tvUserNameWarn))
        // Five digits clear the empty-field warning but fail the format check on the next submit,
        // and no claim is stored.
        v<EditText>(R.id.etPhone).setText("12345")
        assertEquals("", text(R.id.tvPhoneWarn))
        tap(R.id.btnSubmit)
        assertEquals(activity.getString(R.string.live_edit_error_tip), text(R.id.tvPhoneWarn))
        assertTrue(routerViewModel(activity).liveRoom.toolBoxVM.lotteryClaims.isEmpty())

        v<EditText>(R.id.etPhone).setText("13800138000")
        tap(R.id.btnSubmit)
        // An eleven-digit phone stores exactly one claim with the typed name and phone. The form
        // is then removed, the finish tip shows, and the container holds two children.
        assertEquals(listOf(LotteryClaim(42L, "Li Lei", "13800138000")), routerViewModel(activity).liveRoom.toolBoxVM.lotteryClaims)
        assertNull(activity.findViewById(R.id.etPhone))
        assertEquals(activity.getString(R.string.live_lottery_bless_edit_finish_tip), text(R.id.tvLotteryTip))
        assertEquals(2, v<ViewGroup>(R.id.llContainer).childCount)
        tap(R.id.ivClose)
        // Once the claim is done, closing asks nothing: the card goes and no dialog is shown.
        assertTrue(!cardShown() && ShadowDialog.getLatestDialog() == null)
    }

    @Test
    fun closingWhileTheClaimIsPendingDropsItsAnswer() {
        val errors = mutableListOf<Throwable>()
        // Collects errors RxJava could not deliver, such as an answer for a card already gone. The
        // reset comes before the asserts so the handler does not outlive the test.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        activity = showLotteryCard("7")
        v<EditText>(R.id.etUserName).setText("Li Lei")
        v<EditText>(R.id.etPhone).setText("13800138000")
        // No idle follows, so the claim's answer stays queued while the card is dismissed.
        v<View>(R.id.btnSubmit).performClick() // the answer waits on the main thread
        routerViewModel(activity).actionDismissLottery.call(Unit) // as the close confirmation does
        // Removes the fragment before the next idle runs the queued answer.
        activity.supportFragmentManager.executePendingTransactions()
        idle()
        RxJavaPlugins.reset()
        // The claim still reaches the room, but its late answer raises no error.
        assertEquals(1, routerViewModel(activity).liveRoom.toolBoxVM.lotteryClaims.size)
        assertTrue(!cardShown() && errors.isEmpty())
    }

    @Test
    fun winnerListAndCloseAsksFirst() {
        activity = showLotteryCard("7")
        tap(R.id.tvWinList)
        // The winner list hides the form's phone row and shows the edit tip, the winner's name and
        // the gift.
        assertEquals(View.GONE, (v<View>(R.id.etPhone).parent as View).visibility)
        assertEquals(activity.getString(R.string.live_lottery_bless_edit_tip), text(R.id.tvLotteryTip))
        assertEquals("User 7", text(R.id.tvUserName))
        assertEquals("Book", text(R.id.tvGiftName))
        // Submit from the list goes back to the form and hides the tip's row.
        tap(R.id.btnSubmit)
        assertEquals(View.VISIBLE, (v<View>(R.id.etPhone).parent as View).visibility)
        assertEquals(View.GONE, (v<View>(R.id.tvLotteryTip).parent as View).visibility)

        // With the claim unfinished, closing opens a confirmation. The negative button keeps the
        // card; the positive button closes it.
        tap(R.id.ivClose)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick().also { idle() }
        assertTrue(cardShown() && !dialog.isShowing)
        tap(R.id.ivClose)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { idle() }
        assertTrue(!cardShown())
    }

    @Test
    fun nonWinnerSeesSorryThenWinnersOrNoResult() {
        activity = showLotteryCard("3")
        assertEquals(activity.getString(R.string.live_lottery_sorry), contentText())
        // For a non-winner, submit opens the winner list, and pressing it again there closes the
        // card.
        tap(R.id.btnSubmit)
        assertEquals("User 3", text(R.id.tvUserName))
        tap(R.id.btnSubmit)
        assertTrue(!cardShown())

        activity = showLotteryCard()
        // With no winners, submit shows the no-result text, and closing then asks nothing.
        tap(R.id.btnSubmit)
        assertEquals(activity.getString(R.string.live_lottery_no_result), contentText())
        tap(R.id.ivClose)
        assertTrue(!cardShown() && ShadowDialog.getLatestDialog() == null)
    }
}
