package com.lanvino.common.pushtotalk

/**
 * One provisioned unicast address range for push-to-talk.
 */
data class PttUnicastIpRange(var start: String = "", var end: String = "")
