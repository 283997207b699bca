package com.lanvino.common.modules.android

import android.content.Context
import android.widget.Toast
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors

class Toaster(private val context: Context,
              private val backgroundOrForegroundObservable: BackgroundOrForegroundObservable) {

    /**
     * Will add the toast to the Android main Handler so it should execute on UI thread.
     */
    fun toastLongWhenInForeground(message: Int) {
        toastLongWhenInForeground(context.getString(message))
    }

    /**
     * Will add the toast to the Android main Handler so it should execute on UI thread.
     */
    fun toastLongWhenInForeground(message: String) {
        // The foreground state is read when this is called, not when the scheduled toast runs, so
        // a toast can still appear just after the app leaves the foreground.
        if (backgroundOrForegroundObservable.currentState == BackgroundOrForegroundState.Foreground) {
            ThreadExecutors.scheduleForegroundWork {
                Log.d(TAG, "Toasting: $message")
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Will add the toast to the Android main Handler so it should execute on UI thread.
     */
    fun toastLongWhenInBackgroundOrForeground(message: String) {
        // Shows the toast whatever the app's background or foreground state.
        ThreadExecutors.scheduleForegroundWork {
            Log.d(TAG, "Toasting: $message")
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val TAG = "Toaster"
    }
}
