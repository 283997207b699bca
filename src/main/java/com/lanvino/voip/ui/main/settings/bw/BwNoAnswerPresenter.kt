package com.lanvino.voip.ui.main.settings.bw

import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.broadworks.`object`.CallForwardingNoAnswer
import com.lanvino.voip.R

/**
 * Holds the copy of Call Forwarding No Answer that its screen edits; once the screen is left the
 * copy is stored in the BroadWorks module and pushed.
 */
class BwNoAnswerPresenter : AbstractPresenter() {
    enum class Events : IPresenterEventTypeEnum { UPDATE_UI }

    private var temp: CallForwardingNoAnswer? = null

    /** Setting it keeps a copy of the value given. */
    var newTemp: CallForwardingNoAnswer
        get() = temp ?: CallForwardingNoAnswer()
        set(value) {
            temp = CallForwardingNoAnswer(value.isActive, value.forwardToPhoneNumber, value.numberOfRings)
        }

    val isActivEnabled: Boolean
        get() = temp?.isActive ?: false

    val phoneNumber: String
        get() = temp?.forwardToPhoneNumber.orEmpty()

    /** The ring count as shown: "None" for 0. */
    fun numberOfRings(): String {
        val rings = temp?.numberOfRings.orEmpty()
        return if (rings == "0") BriaGraph.application.getString(R.string.t_ring_none) else rings
    }

    fun setActiveEnabled(value: Boolean) = edit { isActive = value }

    fun setPhoneNumber(value: String) = edit { forwardToPhoneNumber = value }

    /** Takes a value of the ring chooser: "0" for none, else 2 to 20. */
    fun setRing(value: String) = edit { numberOfRings = value }

    private fun edit(change: CallForwardingNoAnswer.() -> Unit) {
        temp?.change()
        fireEvent(Events.UPDATE_UI)
    }

    override fun onDestroy() {
        val module = BriaGraph.getBroadWorksModule() ?: return
        module.callForwardingNoAnswer = temp ?: return
        module.pushCallForwardingNoAnswer()
    }
}
