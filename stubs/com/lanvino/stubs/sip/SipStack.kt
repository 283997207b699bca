package com.lanvino.stubs.sip

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the SIP stack SDK. It reaches no SIP server: every account it is asked to
 * register becomes registered at once, and it keeps the list of active calls, empty unless a
 * call is started.
 */
class SipStack {
    /** The numbers of the calls in progress. */
    val activeCalls = CopyOnWriteArrayList<String>()

    fun register(accountId: Int, onState: (registered: Boolean) -> Unit) {
        onState(true)
    }

    fun startCall(number: String) {
        activeCalls.add(number)
    }

    /** Ends every call. */
    fun shutdown() {
        activeCalls.clear()
    }
}
