/*
 * Holds a remote office setting as a serializable pair: an active flag, false by default, and a
 * number, empty by default.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

class RemoteOffice : Serializable {
    var isActive = false
    var remoteOfficeNumber: String = ""

    constructor() {}
    constructor(active: Boolean, remoteOfficeNumber: String) {
        isActive = active
        this.remoteOfficeNumber = remoteOfficeNumber
    }

    companion object {
        private const val serialVersionUID = -7551325299173969753L
    }
}
