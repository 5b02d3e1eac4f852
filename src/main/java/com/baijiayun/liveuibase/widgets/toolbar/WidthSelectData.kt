/*
 * Wraps one stroke width, passed on to onChangeWidth.
 */
package com.baijiayun.liveuibase.widgets.toolbar

class WidthSelectData(val width: Int)
