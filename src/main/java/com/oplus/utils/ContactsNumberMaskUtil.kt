package com.oplus.utils

import android.content.Context
import android.provider.Settings

/**
 * The contacts' number-mask mode: while it is on, numbers are hidden and none may leave the phone.
 */
object ContactsNumberMaskUtil {
    private const val KEY = "contacts_number_mask"

    @JvmStatic
    fun isNumberMaskOpen(context: Context): Boolean = Settings.System.getInt(context.contentResolver, KEY, 0) == 1
}
