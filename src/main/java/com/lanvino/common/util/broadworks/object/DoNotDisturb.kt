/*
 * Mutable serializable pair of Boolean flags, active and ring-splash, both false unless set by the
 * two-argument constructor or the setters.
 */
package com.lanvino.common.util.broadworks.`object`

import java.io.Serializable

class DoNotDisturb : Serializable {
    var isActive: Boolean = false

    var isRingSplash: Boolean = false

    constructor() {}

    constructor(active: Boolean, ringSplash: Boolean) {
        isActive = active
        isRingSplash = ringSplash
    }

    companion object {
        private const val serialVersionUID = 1415675601369902766L
    }
}
