package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

/**
 * numberOfRecords is not derived from the list sizes; it stays 0 until set, independent of placed,
 * received and missed.
 */
class EnhancedCallLogs : Serializable {
    /** number of records *  */
    var numberOfRecords: Int = 0
    /** starts at 1 *  */
    var startIndex: Int = 1
    /** empty if no elements *  */
    var placed: MutableList<EnhancedCallLogsEntry> = ArrayList<EnhancedCallLogsEntry>()
    /** empty if no elements *  */
    var received: MutableList<EnhancedCallLogsEntry> = ArrayList<EnhancedCallLogsEntry>()
    /** empty if no elements *  */
    var missed: MutableList<EnhancedCallLogsEntry> = ArrayList<EnhancedCallLogsEntry>()

    companion object {
        private const val serialVersionUID = 6324914365654855390L
    }
}
