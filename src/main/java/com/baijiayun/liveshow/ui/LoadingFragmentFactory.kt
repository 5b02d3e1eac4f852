/*
 * Singleton function object; each call obtains a LoadingPadFragment through its newInstance
 * factory.
 */
package com.baijiayun.liveshow.ui

import com.baijiayun.liveshow.ui.loading.LoadingPadFragment

object LoadingFragmentFactory : () -> LoadingPadFragment {
    override fun invoke(): LoadingPadFragment {
        return LoadingPadFragment.newInstance()
    }

}
