/*
 * Holds the launch error text; LiveShowActivity sets it from onLaunchError and error pages observe
 * it through the activity's store.
 */
package com.baijiayun.liveshow.ui.error

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Why entering the room failed, for ErrorPadFragment to show. */
class ErrorFragmentModel : ViewModel() {
    val errorMessage = MutableLiveData<String>()
}
