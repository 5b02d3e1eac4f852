// Stand-in for the live-class core's room (the maker's SDK, not fetched): its user and the lottery part of its tool box.
package com.baijiayun.livecore

import com.baijiayun.livecore.models.LPLotteryResultModel
import com.baijiayun.livecore.models.LPUserModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class LiveRoom(val roomId: String, val currentUser: LPUserModel) {
    val toolBoxVM = ToolBoxVM()

    class ToolBoxVM {
        data class LotteryClaim(val beginTime: Long, val name: String, val phone: String)

        /** The winners' claims this room has stored, oldest first. */
        val lotteryClaims = mutableListOf<LotteryClaim>()
        private val lotteryResults = PublishSubject.create<LPLotteryResultModel>()

        /** Lottery results the room announces. */
        val observableOfLotteryResult: Observable<LPLotteryResultModel> get() = lotteryResults

        /** The server's side: the room announces a drawn lottery result. */
        fun announceLotteryResult(result: LPLotteryResultModel) = lotteryResults.onNext(result)

        /** Stores a winner's claim for the lottery begun at [beginTime]; emits the claim once stored. */
        fun sendLotteryResult(beginTime: Long, name: String, phone: String): Observable<LotteryClaim> =
            Observable.fromCallable { LotteryClaim(beginTime, name, phone).also { lotteryClaims.add(it) } }
    }
}
