package com.lanvino.common.uiframework.screens

import android.os.Bundle
import android.view.ViewGroup
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.ScreenActivity
import com.lanvino.common.uiframework.presenters.AbstractPresenter

/**
 * Creates, shows and ends the screens of one activity. Screens of the same presenter class share
 * one presenter instance, kept in the UiStorage while the activity is only recreated.
 */
class ScreenManager(private val activity: ScreenActivity) {
    /** Maps a screen to the one shown in its place; this app shows each as it is. */
    object ScreenBranding {
        fun brand(screen: IScreenEnum) = screen
    }

    val screenBranding = ScreenBranding
    private val presenterKey = "presenters:" + activity.javaClass.name
    @Suppress("UNCHECKED_CAST")
    private val presenters = BriaGraph.getUiStorage().restore(presenterKey) as HashMap<Class<*>, AbstractPresenter>?
        ?: HashMap<Class<*>, AbstractPresenter>().also { BriaGraph.getUiStorage().save(presenterKey, it) }
    private val shown = LinkedHashMap<ViewGroup, AbstractScreen<*, *>>()
    /** Every live screen, oldest first. */
    val screens = ArrayList<AbstractScreen<*, *>>()
    private var started = false

    @Suppress("UNCHECKED_CAST")
    fun create(screenEnum: IScreenEnum, args: Bundle, savedState: Bundle?): AbstractScreen<*, *> {
        val screen = screenEnum.screenClass.getDeclaredConstructor().newInstance() as AbstractScreen<AbstractPresenter, *>
        screen.activity = activity
        screen.screenManager = this
        screen.mDescriptor = screenEnum
        screen.arguments = args
        screen.savedState = savedState
        screen.presenter = presenters.getOrPut(screen.getPresenterClass()) {
            screen.getPresenterClass().getDeclaredConstructor().newInstance().also { it.onCreate() }
        }
        (screen as AbstractScreen<*, androidx.viewbinding.ViewBinding>).binding = screen.inflateLayoutAndGetBinding(activity.layoutInflater)
        screens.add(screen)
        screen.onCreate(savedState)
        if (started) screen.onStart(savedState)
        return screen
    }

    /** Shows the screen in the container in place of the one there, unless it is shown already. */
    fun synchronousShow(screenEnum: IScreenEnum, container: ViewGroup, savedState: Bundle?, args: Bundle) {
        shown[container]?.let {
            if (it.mDescriptor === screenEnum) return
            end(it)
        }
        val screen = create(screenEnum, args, savedState)
        shown[container] = screen
        container.removeAllViews()
        container.addView(screen.binding.root)
        screen.getTitle().takeIf { it.isNotEmpty() }?.let { activity.title = it }
    }

    /** Ends the screen shown in the container and empties it. */
    fun clear(container: ViewGroup) {
        shown[container]?.let { end(it) }
        container.removeAllViews()
    }

    fun end(screen: AbstractScreen<*, *>) {
        if (!screens.remove(screen)) return
        shown.values.remove(screen)
        if (started) screen.onStop(false)
        screen.onDestroy(activity.isFinishing)
        val presenterClass = screen.getPresenterClass()
        if (screens.none { it.getPresenterClass() == presenterClass }) presenters.remove(presenterClass)?.onDestroy()
    }

    fun start() {
        started = true
        ArrayList(screens).forEach { it.onStart(it.savedState) }
    }

    fun stop() {
        started = false
        ArrayList(screens).forEach { it.onStop(!activity.isFinishing) }
    }

    fun saveState(outState: Bundle) = screens.forEach { it.onSaveState(outState) }

    fun destroy() {
        ArrayList(screens).asReversed().forEach { screens.remove(it); it.onDestroy(activity.isFinishing) }
        if (activity.isFinishing) {
            BriaGraph.getUiStorage().clear(presenterKey)
            presenters.values.forEach { it.onDestroy() }
        }
    }

    /** Offers back to the newest screens first. */
    fun onBackPressed() = ArrayList(screens).asReversed().any { it.onBackPressed(false) }
}
