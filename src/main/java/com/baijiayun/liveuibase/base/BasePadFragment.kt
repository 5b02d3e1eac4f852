/*
 * Inflates the subclass layout without attaching it, and gives routerViewModel from the activity's
 * store, the same instance the activity keeps.
 */
package com.baijiayun.liveuibase.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveuibase.viewmodel.RouterViewModel

/** A fragment that inflates [getLayoutId] and shares its activity's [RouterViewModel]. */
abstract class BasePadFragment : Fragment() {

    /**
     * Lazy so requireActivity runs on first use; before the fragment is attached it throws
     * IllegalStateException.
     */
    protected val routerViewModel: RouterViewModel by lazy {
        ViewModelProvider(requireActivity())[RouterViewModel::class.java]
    }

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)
}
