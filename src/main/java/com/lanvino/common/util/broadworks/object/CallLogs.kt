package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

/**
 * Each list starts empty rather than null, so callers can iterate or add without checks.
 */
class CallLogs : Serializable {
    /** empty if no elements *  */
    var placed: MutableList<CallLogsEntry> = ArrayList<CallLogsEntry>()
    /** empty if no elements *  */
    var received: MutableList<CallLogsEntry> = ArrayList<CallLogsEntry>()
    /** empty if no elements *  */
    var missed: MutableList<CallLogsEntry> = ArrayList<CallLogsEntry>()

    companion object {
        private const val serialVersionUID = 388930806831510832L
    }
}
