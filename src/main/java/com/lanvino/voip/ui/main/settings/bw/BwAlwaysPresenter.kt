/*
 * Keeps a working copy of the Call Forwarding Always settings for its screen. setNewTemp copies
 * the given value. The getters read the copy, falling back to false or empty text before one
 * exists. Each setter changes the copy and then fires UPDATE_UI. onDestroy stores the copy in the
 * BroadWorks module and pushes it, skipping both when there is no module or no copy.
 */
package com.lanvino.voip.ui.main.settings.bw

import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.broadworks.`object`.CallForwardingAlways

/**
 * Holds the copy of Call Forwarding Always that its screen edits; once the screen is left the copy
 * is stored in the BroadWorks module and pushed.
 */
class BwAlwaysPresenter : AbstractPresenter() {
    enum class Events : IPresenterEventTypeEnum { UPDATE_UI }

    private var temp: CallForwardingAlways? = null

    fun setNewTemp(value: CallForwardingAlways) {
        // Building a new object means edits leave the caller's instance alone until onDestroy
        // hands over the copy.
        temp = CallForwardingAlways(value.isActive, value.forwardToPhoneNumber, value.isRingSplash)
    }

    fun isActivEnabled() = temp?.isActive ?: false

    fun isRingSplashEnabled() = temp?.isRingSplash ?: false

    fun getPhoneNumber() = temp?.forwardToPhoneNumber.orEmpty()

    fun setActiveEnabled(value: Boolean) = edit { isActive = value }

    fun setRingSplashEnabled(value: Boolean) = edit { isRingSplash = value }

    fun setPhoneNumber(value: String) = edit { forwardToPhoneNumber = value }

    private fun edit(change: CallForwardingAlways.() -> Unit) {
        // Before setNewTemp the change is dropped, but UPDATE_UI still fires.
        temp?.change()
        fireEvent(Events.UPDATE_UI)
    }

    override fun onDestroy() {
        val module = BriaGraph.getBroadWorksModule() ?: return
        module.callForwardingAlways = temp ?: return
        module.pushCallForwardingAlways()
    }
}
