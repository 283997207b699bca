package com.lanvino.common.controller.license

import android.content.Context
import com.lanvino.stubs.billing.LicenseServerStandIn

object LicenseUtil {
    /** The licence the server grants this app; eNone when it refuses. */
    fun getAppBaseLicenseType(context: Context): EBaseLicenseType {
        val type = LicenseServerStandIn.requestLicenseType(context.packageName) ?: return EBaseLicenseType.eNone
        return EBaseLicenseType.values().firstOrNull { it.name == type } ?: EBaseLicenseType.eNone
    }
}
