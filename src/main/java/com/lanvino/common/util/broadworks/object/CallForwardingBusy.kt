/*
 * Mutable serializable pair of an active flag and a forward-to number string; the no-argument
 * constructor leaves them false and empty.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

class CallForwardingBusy : Serializable {
    var isActive: Boolean = false

    var forwardToPhoneNumber: String = ""

    constructor() {}

    constructor(active: Boolean, forwardToPhoneNumber: String) {
        isActive = active
        this.forwardToPhoneNumber = forwardToPhoneNumber
    }

    companion object {
        private const val serialVersionUID = 1132672814144327250L
    }
}
