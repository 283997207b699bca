/*
 * Holds the serializable BroadWorks Anywhere setting: whether click-to-dial calls alert all
 * locations, plus an optional Locations value. The no-argument constructor leaves them false and
 * null.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

class BroadWorksAnywhere : Serializable {

    var locations: Locations? = null

    var isAlertAllLocationsForClickToDialCalls: Boolean = false

    constructor()

    constructor(alertAllLocationsForClickToDialCalls: Boolean, locations: Locations?) : super() {
        this.isAlertAllLocationsForClickToDialCalls = alertAllLocationsForClickToDialCalls
        this.locations = locations
    }

    companion object {

        /**
         * Fixed so that serialized instances stay compatible with this class definition.
         */
        private const val serialVersionUID = 2606558184147712449L
    }
}
