/*
 * Sets the positive colour once, in the constructor, from base_theme_dialog_positive_text_color in
 * the context's theme, or grey where the theme lacks it.
 */
package com.baijiayun.liveuibase.widgets.dialog

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.ThemeDataUtil

/** A dialog builder whose confirm button takes the theme's colour. */
class ThemeMaterialDialogBuilder(context: Context) : MaterialDialog.Builder(context) {
    init {
        positiveColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_positive_text_color))
    }
}
