/*
 * Wraps a mutable list of Location values as a serializable container with indexed add, read,
 * replace and remove, plus array, iterator and enumeration views. The no-arg constructor starts
 * with an empty list, while the other keeps the caller's list by reference, so changes made
 * through either reference are seen by both.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable
import java.util.Collections
import java.util.Enumeration

class Locations : Serializable {

    private var locationList: MutableList<Location>?;

    constructor() {
        locationList = ArrayList<Location>();
    }

    constructor(locationList: MutableList<Location>?) {
        this.locationList = locationList;
    }

    fun addLocation(vLocation: Location) {
        locationList!!.add(vLocation);
    }

    fun addLocation(index: Int, vLocation: Location) {
        locationList!!.add(index, vLocation);
    }

    fun enumerateLocation(): Enumeration<Location> {
        return Collections.enumeration(locationList);
    }

    fun getLocation(index: Int): Location? {
        // Reads from a fresh array copy, so an out-of-range index such as 5 on a three-item list
        // returns null instead of throwing.
        return getLocation().getOrNull(index)
    }

    fun getLocation(): Array<Location> {
        return locationList!!.toTypedArray();
    }

    fun setLocation(vLocationArray: Array<Location>) {
        //-- Copy array to internal arraylist
        locationList!!.clear();
        for (i in vLocationArray.indices) {
            locationList!!.add(vLocationArray[i]);
        }
    }

    fun getLocationCount(): Int {
        return locationList!!.size;
    }

    fun iterateLocation(): MutableIterator<Location> {
        return locationList!!.iterator();
    }

    fun removeAllLocation() {
        locationList!!.clear();
    }

    fun removeLocationAt(index: Int) {
        locationList!!.removeAt(index);
    }

    fun setLocation(index: Int, vLocation: Location) {
        // Only an existing slot can be replaced; on an empty list every index throws, and the
        // message shows the range as [0..-1].
        if (index >= 0 && index < locationList!!.size) {
            locationList!!.set(index, vLocation);
        } else {
            throw IndexOutOfBoundsException("setLocation: Index value '" + index + "' not in range [0.." + (locationList!!.size - 1) + "]");
        }
    }

    companion object {
        private const val serialVersionUID = -267431738169745990L;
    }
}
