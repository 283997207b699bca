/*
 * Builds the root screen through a new ScreenManager in onCreate, sets its view as content, and
 * forwards the activity's lifecycle calls to the manager. The root screen is created before the
 * manager is started, so its first onStart comes from the activity's onStart. Stop and destroy
 * reach the screens before the activity's own super calls.
 */
package com.lanvino.common.uiframework

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uiframework.screens.ScreenManager

/**
 * An activity that hosts one root screen, which may host others.
 */
abstract class ScreenActivity : AppCompatActivity() {
    lateinit var screenManager: ScreenManager
        private set
    lateinit var rootScreen: AbstractScreen<*, *>
        private set

    abstract val rootScreenEnum: IScreenEnum

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenManager = ScreenManager(this)
        rootScreen = screenManager.create(rootScreenEnum, intent.extras ?: Bundle(), savedInstanceState)
        setContentView(rootScreen.binding.root)
        // Only the root screen's intent handler sees the launch intent and any new intents.
        rootScreen.getIntentHandler()?.handle(intent)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The activity finishes only when no screen, asked newest first, takes the back
                // press.
                if (!screenManager.onBackPressed() && !isFinishing) finish()
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        rootScreen.getIntentHandler()?.handle(intent)
    }

    override fun onStart() {
        super.onStart()
        // Skipped while finishing, so screens that are about to be destroyed are not started.
        if (!isFinishing) screenManager.start()
    }

    override fun onStop() {
        screenManager.stop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        screenManager.saveState(outState)
    }

    override fun onDestroy() {
        screenManager.destroy()
        super.onDestroy()
    }
}
