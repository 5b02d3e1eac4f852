/*
 * Created once per view model store, so an activity and the fragments asking that activity's store
 * share one instance and exchange state through its fields.
 */
package com.baijiayun.liveuibase.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baijiayun.livecore.LiveRoom
import com.baijiayun.liveuibase.widgets.toolbar.BaseGraphMenuWindow
import com.baijiayun.liveuibase.widgets.toolbar.ColorSelectData
import com.baijiayun.liveuibase.widgets.toolbar.WidthSelectData

/** What the live-class screen and its parts share: the room, the drawing settings and the actions. */
open class RouterViewModel : ViewModel() {
    /**
     * lateinit: reading it before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var liveRoom: LiveRoom

    val drawColorChange = MutableLiveData<ColorSelectData?>()
    val drawWidthChange = MutableLiveData<WidthSelectData>()
    val drawGraphChange = MutableLiveData<BaseGraphMenuWindow.OnShapeChangeModel?>()
    val drawTextSizeChange = MutableLiveData<Int>()

    val actionDismissLottery = ActionLiveData<Unit>()

    /** An action the observers run; call(value) raises it. */
    class ActionLiveData<T> : MutableLiveData<T>() {
        // setValue must run on the main thread; as with any LiveData, a new observer also receives
        // the last value.
        fun call(value: T) = setValue(value)
    }
}
