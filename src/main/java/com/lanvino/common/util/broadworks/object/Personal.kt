/*
 * Holds a list of Entry values together with three integer counters, startIndex, numberOfRecords
 * and totalAvailableRecords, which are stored as given and never checked against the list. Entries
 * can be added, read, replaced and removed by index or by value. The two addEntry methods return
 * this so calls can be chained, and clone builds a copy with its own list.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable
import java.util.Collections
import java.util.Enumeration

class Personal : Serializable {
    private var entryList: MutableList<Entry>?
    var startIndex = 0
    var numberOfRecords = 0
    var totalAvailableRecords = 0

    constructor() {
        entryList =  ArrayList<Entry>();
    }

    constructor(startIndex: Int, numberOfRecords: Int, totalAvailableRecords: Int, entryList: MutableList<Entry>?) {
        this.startIndex = startIndex;
        this.numberOfRecords = numberOfRecords;
        this.totalAvailableRecords = totalAvailableRecords;
        this.entryList = entryList;
    }

    fun addEntry(vEntry: Entry): Personal {
        entryList!!.add(vEntry);
        return this;
    }

    fun addEntry(index: Int, vEntry: Entry): Personal {
        entryList!!.add(index, vEntry);
        return this;
    }

    fun enumerateEntry(): Enumeration<Entry> {
        return Collections.enumeration(entryList);
    }


    /**
     * The explicit bounds check produces a message that names the valid range; for example, index
     * 2 on a two-item list reports [0..1].
     */
    fun getEntry(index: Int): Entry {
        if (index >= 0 && index < entryList!!.size) {
            return entryList!!.get(index);
        }
        throw IndexOutOfBoundsException("getEntry: Index value '" + index + "' not in range [0.." + (entryList!!.size - 1) + "]");
    }

    fun getEntry(): Array<Entry> {
        return entryList!!.toTypedArray();
    }

    fun setEntry(vEntryArray: Array<Entry>) {
        //-- Copy array to internal arraylist
        entryList!!.clear();
        for (i in vEntryArray.indices) {
            entryList!!.add(vEntryArray[i]);
        }
    }

    fun getEntryCount(): Int {
        return entryList!!.size;
    }

    fun iterateEntry(): MutableIterator<Entry> {
        return entryList!!.iterator();
    }

    fun removeAllEntry() {
        entryList!!.clear();
    }

    fun removeEntry(vEntry: Entry): Boolean {
        // Removes only the first entry equal to the argument, and returns false when none matches.
        return entryList!!.remove(vEntry);
    }

    fun removeEntryAt(index: Int): Entry {
        return entryList!!.removeAt(index);
    }

    fun setEntry(index: Int, vEntry: Entry) {
        if (index >= 0 && index < entryList!!.size) {
            entryList!!.set(index, vEntry);
        } else {
            throw IndexOutOfBoundsException("setEntry: Index value '" + index + "' not in range [0.." + (entryList!!.size - 1) + "]");
        }
    }

    override fun toString(): String {
        return "Personal [startIndex=" + startIndex + ", numberOfRecords=" + numberOfRecords + ", totalAvailableRecords=" + totalAvailableRecords +
                ", entryList=" + entryList + "]";
    }

    fun clone(): Personal {
        // A null list stays null in the copy. Otherwise a new list is filled with the result of
        // each entry's clone(), so adding or removing entries on the copy does not change this
        // object's list.
        var tempEntryList: ArrayList<Entry>? = null;
        if (this.entryList != null) {
            tempEntryList = ArrayList<Entry>();
            for (currentEntry: Entry in this.entryList!!) {
                tempEntryList.add(currentEntry.clone());
            }
        }
        return Personal(this.startIndex, this.numberOfRecords, this.totalAvailableRecords, tempEntryList);
    }

    companion object {
        private const val serialVersionUID = -2682325359244237149L;
    }
}
