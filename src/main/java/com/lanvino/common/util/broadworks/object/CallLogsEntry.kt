/*
 * Serializable call log row of five non-null String fields, each starting empty; clone copies all
 * five through the private copy constructor, and reset sets each back to empty.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

class CallLogsEntry : Serializable {
    var countryCode: String = ""
    var phoneNumber: String = ""
    var name: String = ""
    var time: String = ""
    var callLogId: String = ""

    constructor() {}

    /**
     * Private, so copies are made only through clone; the Strings are shared, and Strings cannot
     * change.
     */
    private constructor(other: CallLogsEntry) {
        countryCode = other.countryCode
        phoneNumber = other.phoneNumber
        name = other.name
        time = other.time
        callLogId = other.callLogId
    }

    override fun toString(): String {
        return "CallLogsEntry [countryCode=$countryCode, phoneNumber=$phoneNumber, name=$name, time=$time, callLogId=$callLogId]"
    }

    fun clone(): CallLogsEntry {
        return CallLogsEntry(this)
    }

    /** sets all strings to empty strings *  */
    fun reset() {
        countryCode = ""
        phoneNumber = ""
        name = ""
        time = ""
        callLogId = ""
    }

    companion object {
        private const val serialVersionUID = 9085839603020547300L
    }

}
