/*
 * Starts its spin when the view is made and, after ANIM_DURATION, calls animListener if one has
 * been set by then.
 */
package com.baijiayun.liveuibase.toolbox.lottery

import android.os.Bundle
import android.view.View
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment

/** The lottery draw: spins its wheel, then tells [animListener] that it is over. */
class LotteryAnimFragment : BasePadFragment() {
    interface AnimListener {
        fun onAnimDismiss()
    }

    var animListener: AnimListener? = null

    override fun getLayoutId() = R.layout.bjy_fragment_lottery_anim

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Two full turns and 1.5 times the size over 1500 ms; a ViewPropertyAnimator starts on its
        // own, without start().
        view.findViewById<View>(R.id.ivLotteryAnim).animate()
            .rotation(720f).scaleX(1.5f).scaleY(1.5f).setDuration(ANIM_DURATION)
        view.postDelayed({ animListener?.onAnimDismiss() }, ANIM_DURATION)
    }

    companion object {
        const val ANIM_DURATION = 1500L
    }
}
