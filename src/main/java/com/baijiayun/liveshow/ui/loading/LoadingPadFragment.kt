/*
 * Layout only: BasePadFragment inflates the loading layout, and newInstance just calls the
 * no-argument constructor.
 */
package com.baijiayun.liveshow.ui.loading

import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment

/** Shown while the room is being entered. */
class LoadingPadFragment : BasePadFragment() {
    override fun getLayoutId() = R.layout.bjy_fragment_live_show_loading

    companion object {
        fun newInstance() = LoadingPadFragment()
    }
}
