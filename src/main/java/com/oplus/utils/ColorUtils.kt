/*
 * Resolves the theme color attribute to a color int for the given context through COUIContextUtil.
 */
package com.oplus.utils

import android.content.Context
import com.coui.appcompat.contextutil.COUIContextUtil
import theme.ThemeColorAttrs

object ColorUtils {
    @JvmStatic
    fun getThemeColor(context: Context): Int {
        return COUIContextUtil.getAttrColor(context, ThemeColorAttrs.themeColor)
    }
}
