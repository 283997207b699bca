/*
 * Keeps a serializable, mutable list of SimRingLocation values with add, indexed read, replace and
 * removal, plus array, iterator and enumeration views. The no-arg constructor makes an empty list,
 * while the other keeps the caller's list by reference. Each list-backed method needs that list to
 * be non-null, because the !! operator otherwise throws NullPointerException.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable
import java.util.Collections
import java.util.Enumeration

class SimRingLocations : Serializable {
    private var simRinglocationList: MutableList<SimRingLocation>?


    constructor() {
        simRinglocationList = ArrayList<SimRingLocation>();
    }

    constructor(simRinglocationList: MutableList<SimRingLocation>?) {
        this.simRinglocationList = simRinglocationList;
    }

    fun addSimRingLocation(vSimRingLocation: SimRingLocation) {
        simRinglocationList!!.add(vSimRingLocation);
    }

    fun enumerateSimRingLocation(): Enumeration<SimRingLocation> {
        return Collections.enumeration(simRinglocationList);
    }

    fun getSimRingLocation(index: Int): SimRingLocation? {
        // Returns null for an index outside the list, such as -1 or the size, while the indexed
        // setter below throws for the same index.
        return simRinglocationList!!.getOrNull(index);

    }

    fun getSimRingLocation(): Array<SimRingLocation> {
        return simRinglocationList!!.toTypedArray();
    }


    fun setSimRingLocation(vSimRingLocationArray: Array<SimRingLocation>) {
        //-- Copy array to internal arraylist
        simRinglocationList!!.clear();
        for (i in vSimRingLocationArray.indices) {
            simRinglocationList!!.add(vSimRingLocationArray[i]);
        }
    }

    fun getSimRingLocationCount(): Int {
        return simRinglocationList!!.size;
    }

    fun iterateSimRingLocation(): MutableIterator<SimRingLocation> {
        return simRinglocationList!!.iterator();
    }

    fun removeAllSimRingLocation() {
        simRinglocationList!!.clear();
    }

    fun removeSimRingLocationAt(index: Int) {
        simRinglocationList!!.removeAt(index);
    }

    fun setSimRingLocation(index: Int, vSimRingLocation: SimRingLocation) {
        if (index >= 0 && index < simRinglocationList!!.size) {
            simRinglocationList!!.set(index, vSimRingLocation);
        } else {
            throw IndexOutOfBoundsException("setSimRingLocation: Index value '" + index + "' not in range [0.." + (simRinglocationList!!.size - 1) + "]");
        }
    }

    companion object {
        private const val serialVersionUID = -2496067747805932851L;
    }
}
