/*
 * Bundles a directory of contacts with three integer counters. clone makes a deep copy by
 * delegating to EnterpriseDirectory.clone, so the copy shares no contact list with the original.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

class Enterprise : Serializable {
    var startIndex: Int = 0
    var numberOfRecords: Int = 0
    var totalAvailableRecords: Int = 0
    var enterpriseDirectory: EnterpriseDirectory? = null

    constructor()

    constructor(startIndex: Int, 
                numberOfRecords: Int, 
                totalAvailableRecords: Int, 
                enterpriseDirectory: EnterpriseDirectory?) {
        this.startIndex = startIndex
        this.numberOfRecords = numberOfRecords
        this.totalAvailableRecords = totalAvailableRecords
        this.enterpriseDirectory = enterpriseDirectory
    }

    override fun toString(): String {
        // A null directory is appended as the text null; otherwise the directory's own toString is
        // used.
        val sBuffer = StringBuilder("Enterprise [")

        sBuffer.append("startIndex=")

        sBuffer.append(startIndex)

        sBuffer.append(", numberOfRecords=")

        sBuffer.append(numberOfRecords)

        sBuffer.append(", totalAvailableRecords=")

        sBuffer.append(totalAvailableRecords)

        sBuffer.append(", enterpriseDirectory=")

        sBuffer.append(enterpriseDirectory)

        sBuffer.append("]")

        return sBuffer.toString()
    }

    /**
     * A null directory stays null in the copy; otherwise the directory and each of its contacts
     * are cloned, and the three counters are copied as plain values.
     */
    fun clone(): Enterprise {
        var enterpriseDirectoryClone: EnterpriseDirectory? = null

        if (enterpriseDirectory != null) {
            enterpriseDirectoryClone = enterpriseDirectory!!.clone()
        }

        return Enterprise(
                startIndex, numberOfRecords, totalAvailableRecords, enterpriseDirectoryClone)
    }

    companion object {
        private const val serialVersionUID = 176815134078125110L
    }
}
