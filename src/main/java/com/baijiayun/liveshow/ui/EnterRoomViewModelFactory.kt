/*
 * Singleton no-argument function object; each call returns a fresh LiveShowRouterViewModel
 * instance.
 */
package com.baijiayun.liveshow.ui

import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

object EnterRoomViewModelFactory : () -> LiveShowRouterViewModel {
    override fun invoke(): LiveShowRouterViewModel {
        return LiveShowRouterViewModel()
    }

}
