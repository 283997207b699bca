/*
 * Groups a simultaneous-ring setting into one serializable object: an active flag, an
 * incoming-calls string, and a SimRingLocations container that stays null unless supplied.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

class SimultaneousRingPersonal : Serializable {
    var isActive = false
    var incomingCalls: String = ""
    var simRingLocations: SimRingLocations? = null

    constructor() {}
    constructor(active: Boolean, incomingCalls: String, simRingLocations: SimRingLocations?) {
        isActive = active
        this.incomingCalls = incomingCalls
        this.simRingLocations = simRingLocations
    }

    companion object {
        private const val serialVersionUID = 6789012737663008338L
    }
}
