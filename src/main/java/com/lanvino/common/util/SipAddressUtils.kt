package com.lanvino.common.util

object SipAddressUtils {
    private val SCHEME = Regex("^(sips?|tel):", RegexOption.IGNORE_CASE)

    /** "sip:123@host.com;user=phone" gives "123". */
    @JvmStatic
    fun removeDomain(address: String): String = address.replace(SCHEME, "").substringBefore('@')

    /** "sip:123@host.com;user=phone" gives "host.com"; "" when there is no domain. */
    @JvmStatic
    fun getDomain(address: String): String =
        if (address.contains('@')) address.substringAfter('@').substringBefore(';') else ""
}
