/*
 * Drives the live-show screen. onCreate shows a loading page and asks LiveSDK to enter the room
 * using the three intent extras. On success, enterRoom stores the LiveRoom in the activity's
 * RouterViewModel and turns each lottery result into a draw animation. On failure, the message
 * goes into ErrorFragmentModel and the error page is shown. Fragments reach both models through
 * this activity's store, so they see the same instances.
 */
package com.baijiayun.liveshow.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.viewModelFactory
import com.baijiayun.livecore.LiveRoom
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.models.LPLotteryResultModel
import com.baijiayun.liveshow.ui.error.ErrorFragmentModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.toolbox.lottery.LotteryAnimFragment
import com.baijiayun.liveuibase.toolbox.lottery.LotteryFragment
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The live-show screen, started with the room code and the user's name and number as extras. It
 * enters the room through the live core, plays the room's lottery results and shows their cards.
 */
class LiveShowActivity : AppCompatActivity() {
    /** The view models of this screen and its fragments come from its factories. */
    override val defaultViewModelProviderFactory = viewModelFactory {
        // Each lambda builds the instance for its class; this factory knows only these two classes
        // and refuses any other.
        addInitializer(RouterViewModel::class) { EnterRoomViewModelFactory() }
        addInitializer(ErrorFragmentModel::class) { ErrorFragmentModelFactory() }
    }
    private val routerViewModel by lazy { ViewModelProvider(this)[RouterViewModel::class.java] }
    var lotteryAnimFragment: LotteryAnimFragment? = null
    private var lotteryFragment: LotteryFragment? = null
    private var lotterySubscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bjy_activity_live_show)
        // removeFragment ignores null, so a dismiss with no card open does nothing.
        routerViewModel.actionDismissLottery.observe(this) { removeFragment(lotteryFragment) }
        showFragment(LoadingFragmentFactory())
        LiveSDK.enterRoom(intent.getStringExtra(EXTRA_ROOM_CODE), intent.getStringExtra(EXTRA_USER_NAME),
            intent.getStringExtra(EXTRA_USER_NUMBER), object : LiveSDK.LPLaunchListener {
                override fun onLaunchSuccess(liveRoom: LiveRoom) = enterRoom(liveRoom)

                override fun onLaunchError(message: String) {
                    // Set before the error page is added; LiveData keeps its last value, so an
                    // observer added later still gets it.
                    ViewModelProvider(this@LiveShowActivity)[ErrorFragmentModel::class.java].errorMessage.value = message
                    showFragment(ErrorFragmentFactory())
                }
            })
    }

    private fun enterRoom(liveRoom: LiveRoom) {
        // Set first, because liveRoom is lateinit and a fragment reading it earlier would throw.
        routerViewModel.liveRoom = liveRoom
        supportFragmentManager.fragments.forEach { removeFragment(it) }
        findViewById<TextView>(R.id.tvRoomInfo).text = getString(R.string.live_show_room_info, liveRoom.roomId, liveRoom.currentUser.name)
        // Results are moved to the main thread for the fragment transaction; each one adds a new
        // LotteryAnimFragment on top, and its listener holds that result's model.
        lotterySubscription = liveRoom.toolBoxVM.observableOfLotteryResult.observeOn(AndroidSchedulers.mainThread()).subscribe { model ->
            lotteryAnimFragment = LotteryAnimFragment().apply { animListener = LotteryAnimDismissListener(this@LiveShowActivity, model) }
            supportFragmentManager.beginTransaction().add(R.id.liveShowContainer, lotteryAnimFragment!!).commitAllowingStateLoss()
        }
    }

    private fun showFragment(fragment: Fragment) {
        // commitAllowingStateLoss does not throw after the state is saved, as commit would; such a
        // transaction may then be lost.
        supportFragmentManager.beginTransaction().replace(R.id.liveShowContainer, fragment).commitAllowingStateLoss()
    }

    /** Shows the result card in place of any open one; the model is set before the card's view is made. */
    fun showLotteryInfo(model: LPLotteryResultModel) {
        // Keeps only one card: lotteryFragment then names the new card, which is the one
        // actionDismissLottery removes.
        removeFragment(lotteryFragment)
        lotteryFragment = LotteryFragment().apply { setResultModel(model) }
        supportFragmentManager.beginTransaction().add(R.id.liveShowContainer, lotteryFragment!!).commitAllowingStateLoss()
    }

    fun removeFragment(fragment: Fragment?) {
        fragment?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val exitListener = LiveShowSDKWithUI.roomExitListener
        // With a host hook the activity does not finish itself; the hook gets this activity and a
        // RoomExitCallback as its LPRoomExitCallback. Without a hook, default back handling runs.
        if (exitListener != null) exitListener(this, RoomExitCallback(this)) else super.onBackPressed()
    }

    override fun onDestroy() {
        // Disposed before super so no late result adds fragments here; the subscription is null if
        // the room was never entered.
        lotterySubscription?.dispose()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_ROOM_CODE = "roomCode"
        const val EXTRA_USER_NAME = "userName"
        const val EXTRA_USER_NUMBER = "userNumber"
    }
}
