/*
 * Listener for a lottery animation: on dismissal it shows the held result through the activity,
 * then removes the activity's lotteryAnimFragment.
 */
package com.baijiayun.liveshow.ui

import com.baijiayun.livecore.models.LPLotteryResultModel
import com.baijiayun.liveuibase.toolbox.lottery.LotteryAnimFragment

class LotteryAnimDismissListener(val activity: LiveShowActivity
                                 ,val model: LPLotteryResultModel) : LotteryAnimFragment.AnimListener{

    override fun onAnimDismiss() {
        activity.showLotteryInfo(model)
        activity.removeFragment(activity.lotteryAnimFragment)
    }
}
