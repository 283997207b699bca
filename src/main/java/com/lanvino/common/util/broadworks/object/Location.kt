/*
 * Mutable serializable record of a location's URI, phone number, active flag and description;
 * clone copies every field into a new instance and reset returns it to the no-argument defaults.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

/**
 * Holds the values describing a location.
 */
class Location() : Serializable {
    /**
     * Uri that identifies specific location.
     */
    var locationUri: String = ""
    var phoneNumber: String = ""
    var isActive = false
    var description: String = ""
    fun clone(): Location {
        return Location(locationUri, phoneNumber, isActive, description)
    }

    /** Restores the values the no-argument constructor gives. */
    fun reset() {
        locationUri = ""
        phoneNumber = ""
        isActive = false
        description = ""
    }

    companion object {
        /**
         * Fixed so serialized instances stay readable while this value is unchanged.
         */
        private const val serialVersionUID = 4595273248750020390L
    }

    /**
     * The active argument sets isActive; the other arguments match their field names.
     */
    constructor(locationUri: String, phoneNumber: String, active: Boolean, description: String) : this() {
        this.locationUri = locationUri
        this.phoneNumber = phoneNumber
        isActive = active
        this.description = description
    }
}
