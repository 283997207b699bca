/*
 * A serializable, mutable record of one BroadWorks Anywhere location: its phone number,
 * description, active flag, alternate outbound number, three call-handling flags and optional
 * criteria activation. Instances are built empty with defaults or filled through the full
 * constructor, and clone copies one through that same constructor. The string fields default to
 * empty, the flags to false, and the criteria to null.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

class BroadWorksAnywhereLocation : Serializable {

    var phoneNumber = ""
    var description = ""
    var isActive: Boolean = false
    var outboundAlternateNumber = ""
    var isBroadworksCallControl: Boolean = false
    var isUseDiversionInhibitor: Boolean = false
    var isAnswerConfirmationRequired: Boolean = false
    var criteriaActivation: CriteriaActivation? = null

    /**
     * Leaves the defaults in place: empty strings, false flags and null criteria.
     */
    constructor()

    constructor(
        phoneNumber: String,
        description: String,
        active: Boolean,
        outboundAlternateNumber: String,
        broadworksCallControl: Boolean,
        useDiversionInhibitor: Boolean,
        answerConfirmationRequired: Boolean,
        criteriaActivation: CriteriaActivation?
    ) : super() {
        this.phoneNumber = phoneNumber
        this.description = description
        this.isActive = active
        this.outboundAlternateNumber = outboundAlternateNumber
        this.isBroadworksCallControl = broadworksCallControl
        this.isUseDiversionInhibitor = useDiversionInhibitor
        this.isAnswerConfirmationRequired = answerConfirmationRequired
        this.criteriaActivation = criteriaActivation
    }

    /**
     * Lists the flags under their constructor parameter names, such as active instead of isActive.
     * criteriaActivation is printed through its own toString, or as "null".
     */
    override fun toString(): String {
        return "BroadWorksAnywhereLocation [phoneNumber=$phoneNumber, description=$description, active=$isActive, outboundAlternateNumber=$outboundAlternateNumber, broadworksCallControl=$isBroadworksCallControl, useDiversionInhibitor=$isUseDiversionInhibitor, answerConfirmationRequired=$isAnswerConfirmationRequired, criteriaActivation=$criteriaActivation]"
    }

    /**
     * Strings and booleans are copied by value. criteriaActivation goes through its own clone, so
     * editing the copy's criteria does not touch the original, and a null stays null.
     */
    fun clone(): BroadWorksAnywhereLocation {
        return BroadWorksAnywhereLocation(phoneNumber, description, isActive, outboundAlternateNumber, isBroadworksCallControl,
                isUseDiversionInhibitor, isAnswerConfirmationRequired, criteriaActivation?.clone())
    }

    companion object {

        private const val serialVersionUID = -5382840530595163568L
    }
}
