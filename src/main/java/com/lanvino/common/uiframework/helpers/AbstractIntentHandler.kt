package com.lanvino.common.uiframework.helpers

import android.app.Activity
import android.content.Intent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.ScreenManager

/** Handles the intents that start or reach a screen's activity. */
abstract class AbstractIntentHandler(
    protected val activity: Activity,
    protected val screenManager: ScreenManager,
    protected val screen: AbstractScreen<*, *>
) {
    /** Returns true when the intent was handled. */
    abstract fun handle(intent: Intent): Boolean
}
