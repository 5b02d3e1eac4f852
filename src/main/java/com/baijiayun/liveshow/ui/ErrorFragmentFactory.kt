/*
 * Singleton function object whose every call creates a new ErrorPadFragment.
 */
package com.baijiayun.liveshow.ui

import com.baijiayun.liveshow.ui.error.ErrorPadFragment

object ErrorFragmentFactory : () -> ErrorPadFragment {
    override fun invoke(): ErrorPadFragment {
        return ErrorPadFragment()
    }
}
