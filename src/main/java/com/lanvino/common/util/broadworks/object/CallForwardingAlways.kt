/*
 * Mutable serializable record of an active flag, a forward-to number and a ring-splash flag, all
 * set by either constructor or the setters.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

class CallForwardingAlways : Serializable {
    var isActive: Boolean = false

    var forwardToPhoneNumber: String = ""

    var isRingSplash: Boolean = false

    constructor() {}

    constructor(active: Boolean, forwardToPhoneNumber: String, ringSplash: Boolean) {
        isActive = active
        this.forwardToPhoneNumber = forwardToPhoneNumber
        isRingSplash = ringSplash
    }

    companion object {
        /**
         * A fixed id means Java serialization checks streams against this value, not a computed
         * one.
         */
        private const val serialVersionUID = -1306950857738905979L
    }
}
