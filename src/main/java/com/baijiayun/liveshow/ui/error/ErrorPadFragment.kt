/*
 * Reads the activity-scoped ErrorFragmentModel, the same instance LiveShowActivity fills, and
 * copies each message into tvErrorMessage.
 */
package com.baijiayun.liveshow.ui.error

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment

/** The page shown when the room cannot be entered: the activity's ErrorFragmentModel's message. */
class ErrorPadFragment : BasePadFragment() {
    override fun getLayoutId() = R.layout.bjy_fragment_live_show_error

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner so updates stop with the view; a message set before this call
        // is delivered at once.
        ViewModelProvider(requireActivity())[ErrorFragmentModel::class.java].errorMessage.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.tvErrorMessage).text = it
        }
    }
}
