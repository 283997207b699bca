/*
 * Holds one enhanced call log record as thirty string fields, each of which starts as an empty
 * string rather than null. The init block calls reset before either constructor body runs, so
 * every lateinit field is assigned before it can be read. A caller can reuse an instance by
 * calling reset, or take an independent copy through clone, which goes through the private copy
 * constructor. The fixed serialVersionUID keeps serialized entries readable while that value stays
 * unchanged.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

class EnhancedCallLogsEntry : Serializable {
    /**
     * Declared lateinit only so that reset and the copy constructor can assign them; no field is
     * ever null, and an empty string means the value was never filled in.
     */
    lateinit var countryCode: String
    lateinit var callLogId: String
    lateinit var callId: String
    lateinit var subscriberType: String
    lateinit var dialedNumber: String
    lateinit var calledNumber: String
    lateinit var callingAssertedNumber: String
    lateinit var callingPresentationNumber: String
    lateinit var callingPresentationNumberSource: String
    lateinit var callingPresentationName: String
    lateinit var callingPresentationIndicator: String
    lateinit var calledGroupId: String
    lateinit var connectedNumber: String
    lateinit var connectedName: String
    lateinit var connectedPresentationIndicator: String
    lateinit var typeOfNetwork: String
    lateinit var callCategory: String
    lateinit var basicCallType: String
    lateinit var time: String
    lateinit var startTime: String
    lateinit var answerTime: String
    lateinit var releaseTime: String
    lateinit var detachedTime: String
    lateinit var serviceInvocationDisposition: String
    lateinit var serviceInvocationDialedNumber: String
    lateinit var serviceInvocationCalledNumber: String
    lateinit var serviceInvocationBasicCallType: String
    lateinit var serviceInvocationCalledDirectoryName: String
    lateinit var serviceInvocationCalledGroupId: String
    lateinit var callAuthorizationCode: String

    /**
     * Runs at the start of both constructors, so in the copy constructor the fields are first
     * blanked here and then overwritten from the source entry.
     */
    init {
        reset()
    }

    constructor()

    /**
     * Blanks every field in place; a field added to the class but not to this method would stay
     * unassigned and throw UninitializedPropertyAccessException on its first read.
     */
    fun reset() {
        countryCode = ""
        callLogId = ""
        callId = ""
        subscriberType = ""
        dialedNumber = ""
        calledNumber = ""
        callingAssertedNumber = ""
        callingPresentationNumber = ""
        callingPresentationNumberSource = ""
        callingPresentationName = ""
        callingPresentationIndicator = ""
        calledGroupId = ""
        connectedNumber = ""
        connectedName = ""
        connectedPresentationIndicator = ""
        typeOfNetwork = ""
        callCategory = ""
        basicCallType = ""
        time = ""
        startTime = ""
        answerTime = ""
        releaseTime = ""
        detachedTime = ""
        serviceInvocationDisposition = ""
        serviceInvocationDialedNumber = ""
        serviceInvocationCalledNumber = ""
        serviceInvocationBasicCallType = ""
        serviceInvocationCalledDirectoryName = ""
        serviceInvocationCalledGroupId = ""
        callAuthorizationCode = ""
    }

    /**
     * Copies field by field; Strings are immutable, so sharing their references still leaves the
     * two entries independent when either is later reassigned.
     */
    private constructor(other: EnhancedCallLogsEntry) {
        countryCode = other.countryCode
        callLogId = other.callLogId
        callId = other.callId
        subscriberType = other.subscriberType
        dialedNumber = other.dialedNumber
        calledNumber = other.calledNumber
        callingAssertedNumber = other.callingAssertedNumber
        callingPresentationNumber = other.callingPresentationNumber
        callingPresentationNumberSource = other.callingPresentationNumberSource
        callingPresentationName = other.callingPresentationName
        callingPresentationIndicator = other.callingPresentationIndicator
        calledGroupId = other.calledGroupId
        connectedNumber = other.connectedNumber
        connectedName = other.connectedName
        connectedPresentationIndicator = other.connectedPresentationIndicator
        typeOfNetwork = other.typeOfNetwork
        callCategory = other.callCategory
        basicCallType = other.basicCallType
        time = other.time
        startTime = other.startTime
        answerTime = other.answerTime
        releaseTime = other.releaseTime
        detachedTime = other.detachedTime
        serviceInvocationDisposition = other.serviceInvocationDisposition
        serviceInvocationDialedNumber = other.serviceInvocationDialedNumber
        serviceInvocationCalledNumber = other.serviceInvocationCalledNumber
        serviceInvocationBasicCallType = other.serviceInvocationBasicCallType
        serviceInvocationCalledDirectoryName = other.serviceInvocationCalledDirectoryName
        serviceInvocationCalledGroupId = other.serviceInvocationCalledGroupId
        callAuthorizationCode = other.callAuthorizationCode
    }

    /**
     * Builds the copy with the private copy constructor rather than Object.clone.
     */
    fun clone(): EnhancedCallLogsEntry {
        return EnhancedCallLogsEntry(this)
    }

    companion object {
        private const val serialVersionUID = 9022405125146025232L
    }
}
