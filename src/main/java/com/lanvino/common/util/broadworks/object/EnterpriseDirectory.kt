/*
 * Wraps a mutable list of BroadworksContact and exposes add, get, set, remove, count and iteration
 * methods that all act directly on that one list. Every method except clone and toString
 * dereferences the list with !!, so an instance built with a null list, or cloned from one, throws
 * NullPointerException on those calls. Only clone copies contacts; the property getter, iterator
 * and enumeration all expose the live list.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable
import java.util.Collections
import java.util.Enumeration

class EnterpriseDirectory 
/**
 * This List will hold the directory's contacts.
 * 
 */
(private var mBroadworksContactList: MutableList<BroadworksContact>? = ArrayList()) : Serializable {

    /**
     * Returns the List of the directory's contacts.
     * 
     * @return List of the directory's contacts
     */
    val directoryDetailsList: List<BroadworksContact>?
        get() = mBroadworksContactList

    // Appends at the end and returns this, so calls can be chained:
    // addDirectoryDetails(a).addDirectoryDetails(b) leaves a before b.
    @Throws(IndexOutOfBoundsException::class)
    fun addDirectoryDetails(vBroadworksContact: BroadworksContact): EnterpriseDirectory {
        mBroadworksContactList!!.add(vBroadworksContact)
        return this
    }

    // Inserts before the element now at index; an index equal to the count appends, and anything
    // outside 0..count throws.
    @Throws(IndexOutOfBoundsException::class)
    fun addDirectoryDetails(index: Int, vBroadworksContact: BroadworksContact): EnterpriseDirectory {
        mBroadworksContactList!!.add(index, vBroadworksContact)
        return this
    }

    fun enumerateDirectoryDetails(): Enumeration<BroadworksContact> {
        return Collections.enumeration(mBroadworksContactList)
    }

    @Throws(IndexOutOfBoundsException::class)
    fun getDirectoryDetails(index: Int): BroadworksContact {
        return try {
            mBroadworksContactList!![index]
        } catch (e: IndexOutOfBoundsException) {
            // Rethrows with the valid range in the message: index 5 of three contacts reports '5'
            // not in range [0..2], and an empty list reports [0..-1].
            throw IndexOutOfBoundsException("getDirectoryDetails: Index value " +
                    "'$index' not in range [0.." +
                    (mBroadworksContactList!!.size - 1) + "]")
        }
    }

    // Returns a new array, so later changes to the list do not show in it, though its contacts are
    // the same objects.
    fun getDirectoryDetails(): Array<BroadworksContact> {
        return mBroadworksContactList!!.toTypedArray()
    }

    // Replaces the contents in place, keeping array order; an empty array leaves the list empty.
    fun setDirectoryDetails(vDirectoryDetailsArray: Array<BroadworksContact>) {
        mBroadworksContactList!!.clear()
        for (i in vDirectoryDetailsArray.indices) {
            mBroadworksContactList!!.add(vDirectoryDetailsArray[i])
        }
    }

    fun getDirectoryDetailsCount(): Int {
        return mBroadworksContactList!!.size
    }

    fun iterateDirectoryDetails(): Iterator<BroadworksContact> {
        return mBroadworksContactList!!.iterator()
    }

    fun removeAllDirectoryDetails() {
        mBroadworksContactList!!.clear()
    }

    // Removes only the first equal contact and returns false when none matches.
    fun removeDirectoryDetails(vBroadworksContact: BroadworksContact): Boolean {
        return mBroadworksContactList!!.remove(vBroadworksContact)
    }

    fun removeDirectoryDetailsAt(index: Int): BroadworksContact {
        return mBroadworksContactList!!.removeAt(index)
    }

    @Throws(IndexOutOfBoundsException::class)
    fun setDirectoryDetails(index: Int, vBroadworksContact: BroadworksContact) {
        try {
            mBroadworksContactList!![index] = vBroadworksContact
        } catch (e: IndexOutOfBoundsException) {
            throw IndexOutOfBoundsException("setDirectoryDetails: Index value " +
                    "'$index' not in range [0.." +
                    (mBroadworksContactList!!.size - 1) + "]")
        }
    }

    /**
     * This method creates and returns a copy of this EnterpriseDirectory
     * object.
     * 
     * @return Copy of this EnterpriseDirectory object
     */
    fun clone(): EnterpriseDirectory {
        var vBroadworksContactList: MutableList<BroadworksContact>? = null

        if (mBroadworksContactList != null) {
            vBroadworksContactList = ArrayList()
            // Cloning each contact in order lets the copy change without affecting this directory.
            for (vBroadworksContact in mBroadworksContactList!!) {
                vBroadworksContactList.add(vBroadworksContact.clone())
            }
        }

        return EnterpriseDirectory(vBroadworksContactList)
    }

    override fun toString(): String {
        val sBuffer = StringBuilder("EnterpriseDirectory [")

        sBuffer.append("directoryDetailsList=")

        sBuffer.append(mBroadworksContactList)

        sBuffer.append("]")

        return sBuffer.toString()
    }

    companion object {
        private const val serialVersionUID = 6136215568634706966L
    }
}
