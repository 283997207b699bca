/*
 * Serializable mutable record of a criteria name, an active flag and a URI; toString prints all
 * three, and clone copies them through the three-argument constructor.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

class CriteriaActivation : Serializable {
    var criteriaName: String = ""
    var isActive: Boolean = false
    var uri: String = ""

    constructor() {}

    constructor(criteriaName: String, active: Boolean, uri: String) {
        this.criteriaName = criteriaName
        isActive = active
        this.uri = uri
    }

    override fun toString(): String {
        return "CriteriaActivation [criteriaName=$criteriaName, active=$isActive, uri=$uri]"
    }

    /**
     * Returns a new instance that shares the field Strings, which cannot change.
     */
    fun clone(): CriteriaActivation {
        return CriteriaActivation(criteriaName, isActive, uri)
    }

    companion object {
        private const val serialVersionUID = 456194142183554757L
    }
}
