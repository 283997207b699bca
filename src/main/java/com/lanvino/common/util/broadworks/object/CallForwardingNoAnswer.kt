/*
 * Mutable serializable record of an active flag, a forward-to number and a ring count; the ring
 * count is kept as a String and never parsed here.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

class CallForwardingNoAnswer : Serializable {
    var isActive: Boolean = false

    var forwardToPhoneNumber: String = ""

    var numberOfRings: String = ""

    constructor() {}

    constructor(active: Boolean, forwardToPhoneNumber: String, numberOfRings: String) {
        isActive = active
        this.forwardToPhoneNumber = forwardToPhoneNumber
        this.numberOfRings = numberOfRings
    }

    companion object {
        private const val serialVersionUID = -431553226445798860L
    }
}
