package com.baijiayun.liveshow.ui.base

import com.baijiayun.liveuibase.viewmodel.RouterViewModel

/** The live-show screen's router view model, shared by LiveShowActivity and its fragments. */
class LiveShowRouterViewModel : RouterViewModel()
