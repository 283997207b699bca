package com.lanvino.voip.ui.main.settings.bw

import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.broadworks.`object`.CallForwardingBusy

/**
 * Holds the copy of Call Forwarding Busy that its screen edits; once the screen is left the copy is
 * stored in the BroadWorks module and pushed.
 */
class BwBusyPresenter : AbstractPresenter() {
    enum class Events : IPresenterEventTypeEnum { UPDATE_UI }

    private var temp: CallForwardingBusy? = null

    fun setNewTemp(value: CallForwardingBusy) {
        temp = CallForwardingBusy(value.isActive, value.forwardToPhoneNumber)
    }

    fun isActivEnabled() = temp?.isActive ?: false

    fun getPhoneNumber() = temp?.forwardToPhoneNumber.orEmpty()

    fun setActiveEnabled(value: Boolean) = edit { isActive = value }

    fun setPhoneNumber(value: String) = edit { forwardToPhoneNumber = value }

    private fun edit(change: CallForwardingBusy.() -> Unit) {
        temp?.change()
        fireEvent(Events.UPDATE_UI)
    }

    override fun onDestroy() {
        val module = BriaGraph.getBroadWorksModule() ?: return
        module.callForwardingBusy = temp ?: return
        module.pushCallForwardingBusy()
    }
}
