package com.lanvino.common.util

import android.content.Context

object LocalString {
    /** Puts the app's label in place of each #APP_NAME# of the text. */
    @JvmStatic
    fun getBrandedString(context: Context, text: String): String =
        text.replace("#APP_NAME#", context.applicationInfo.loadLabel(context.packageManager).toString())
}
