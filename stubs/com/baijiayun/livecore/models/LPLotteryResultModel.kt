// Stand-in for the live-class core's lottery result model (the maker's SDK, not fetched): the prize and its winners.
package com.baijiayun.livecore.models

class LPLotteryResultModel(val beginTime: Long, val lotteryName: String, val hitList: List<LPLotteryHitModel>) {
    class LPLotteryHitModel(val number: String, val name: String)
}
