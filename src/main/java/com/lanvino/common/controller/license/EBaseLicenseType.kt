/*
 * Licence levels; LicenseUtil matches the server's answer to these names exactly.
 */
package com.lanvino.common.controller.license

enum class EBaseLicenseType { eNone, eFree, eTrial, ePaid }
