/*
 * Mutable serializable name/number pair; the secondary constructor first runs the no-argument one,
 * which leaves both fields empty, then assigns them.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

/**
 * Simple container for a name and a number.
 */
class Entry() : Serializable {
    var name: String = ""
    var number: String = ""
    override fun toString(): String {
        return "Entry [name=$name, number=$number]"
    }

    /**
     * Returns a new Entry, so later edits to either copy stay separate.
     */
    fun clone(): Entry {
        return Entry(name, number)
    }

    companion object {
        private const val serialVersionUID = -5052762656221661256L
    }

    constructor(name: String, number: String) : this() {
        this.name = name
        this.number = number
    }
}
