package com.lanvino.stubs.billing

/**
 * Stand-in for the licence server: it refuses every request, so no licence type is ever granted.
 */
object LicenseServerStandIn {
    /** The licence type granted to this installation; always null (refused). */
    fun requestLicenseType(packageName: String): String? = null
}
