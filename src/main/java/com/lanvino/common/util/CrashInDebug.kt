package com.lanvino.common.util

/**
 * Reports a failure that should never happen. It is logged as an error.
 */
object CrashInDebug {
    @JvmStatic
    fun with(tag: String, t: Throwable) {
        Log.e(tag, t.message, t)
    }
}
