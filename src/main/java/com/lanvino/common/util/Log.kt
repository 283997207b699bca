/*
 * Thin wrappers over android.util.Log at the debug, info and error levels. A null message is
 * logged as the text "null", and the throwable may be left out.
 */
package com.lanvino.common.util

/**
 * The app's logger, over android.util.Log.
 */
object Log {
    @JvmStatic
    @JvmOverloads
    fun d(tag: String, msg: String?, t: Throwable? = null) {
        android.util.Log.d(tag, msg.toString(), t)
    }

    @JvmStatic
    @JvmOverloads
    fun i(tag: String, msg: String?, t: Throwable? = null) {
        android.util.Log.i(tag, msg.toString(), t)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String?, t: Throwable? = null) {
        android.util.Log.e(tag, msg.toString(), t)
    }
}
