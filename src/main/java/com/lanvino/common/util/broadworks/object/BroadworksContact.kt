/*
 * A serializable, mutable record of one enterprise directory entry, with thirteen string fields
 * that all default to empty. clone produces an independent copy through the private copy
 * constructor, and reset puts every field back to the empty default. Callers can therefore reuse a
 * single instance and still hand out snapshots.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

class BroadworksContact : Serializable {

    var userId = ""
    var firstName = ""
    var lastName = ""
    var groupId = ""
    var number = ""
    var extension = ""
    var impId = ""
    var bridgeId = ""
    var roomId = ""
    var email = ""
    var zip = ""
    var location = ""
    var mobileNumber = ""

    constructor()

    /**
     * Private, so copies are made only through clone. Every field is a String, so copying the
     * references gives a copy that can be changed without affecting the source.
     */
    private constructor(copyContact: BroadworksContact) {
        userId = copyContact.userId
        firstName = copyContact.firstName
        lastName = copyContact.lastName
        groupId = copyContact.groupId
        number = copyContact.number
        extension = copyContact.extension
        impId = copyContact.impId
        bridgeId = copyContact.bridgeId
        roomId = copyContact.roomId
        email = copyContact.email
        zip = copyContact.zip
        location = copyContact.location
        mobileNumber = copyContact.mobileNumber
    }

    /**
     * The label reads "DirectoryDetails" rather than the class name, and mobileNumber is printed
     * under the key "mobile".
     */
    override fun toString(): String {
        return "DirectoryDetails [userId=" + userId + ", firstName=" + firstName + ", lastName=" + lastName + ", groupId=" + groupId +
                ", number=" + number + ", extension=" + extension +
                ", impId=" + impId +
                ", bridgeId=" + bridgeId +
                ", roomId=" + roomId +
                ", email=" + email +
                ", zip=" + zip +
                ", location=" + location +
                ", mobile=" + mobileNumber +
                "]"
    }

    /**
     * Returns a new instance with the same thirteen field values. A later reset or setter call on
     * either instance does not affect the other.
     */
    fun clone(): BroadworksContact {
        return BroadworksContact(this)
    }

    /** Sets every field back to the empty string the no-argument constructor gives. */
    fun reset() {
        userId = ""
        firstName = ""
        lastName = ""
        groupId = ""
        number = ""
        extension = ""
        impId = ""
        bridgeId = ""
        roomId = ""
        email = ""
        zip = ""
        location = ""
        mobileNumber = ""
    }

    companion object {

        /**
         * Fixed so that serialized contacts stay compatible with this class definition.
         */
        private const val serialVersionUID = -8813566903328921249L
    }
}
