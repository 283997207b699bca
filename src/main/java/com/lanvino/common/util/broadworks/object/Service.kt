/*
 * Mutable name and URI pair; clone goes through the copy constructor, which chains to the
 * two-argument one.
 */
package com.lanvino.common.util.broadworks.`object`

class Service() {
    var name = ""

    var uri = ""
    fun clone(): Service {
        return Service(this)
    }

    fun reset() {
        name = ""
        uri = ""
    }

    constructor(name: String, uri: String) : this() {
        this.name = name
        this.uri = uri
    }

    constructor(other: Service) : this(other.name, other.uri)
}
