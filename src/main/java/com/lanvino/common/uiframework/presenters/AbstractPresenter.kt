package com.lanvino.common.uiframework.presenters

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A screen's logic. Subscribed screens receive its events; one instance serves every screen of an
 * activity that names its class, and it outlives a recreated activity.
 */
abstract class AbstractPresenter {
    fun interface ISubscriber {
        fun onPresenterEvent(event: PresenterEvent)
    }

    private val subscribers = CopyOnWriteArrayList<ISubscriber>()

    open fun onCreate() {}

    /** Called once no screen uses the presenter any more: its screens were left. */
    open fun onDestroy() {}

    fun subscribe(subscriber: ISubscriber) {
        subscribers.addIfAbsent(subscriber)
    }

    fun unsubscribe(subscriber: ISubscriber) {
        subscribers.remove(subscriber)
    }

    protected fun fireEvent(type: IPresenterEventTypeEnum, data: Any? = null) {
        val event = PresenterEvent(type, data)
        subscribers.forEach { it.onPresenterEvent(event) }
    }
}
