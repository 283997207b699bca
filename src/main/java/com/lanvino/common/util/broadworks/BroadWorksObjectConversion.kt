/*
 * Converts parsed BroadWorks XML call logs and enterprise directories into the app's own objects.
 * Each public map builder walks the placed, received and missed lists, turns each entry into a
 * CallLogEntity through a private per-entry converter, and keys the result by a numeric id derived
 * from the entry's call log id. The per-entry converters share the helpers that split a SIP number
 * into number and domain, parse the timestamp and derive the id. The object holds no state between
 * calls, so every call builds a fresh map.
 */
package com.lanvino.common.util.broadworks

import android.text.TextUtils

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.broadworks.`object`.BroadworksContact
import com.lanvino.common.util.broadworks.`object`.CallLogs
import com.lanvino.common.util.broadworks.`object`.CallLogsEntry
import com.lanvino.common.util.broadworks.`object`.EnhancedCallLogs
import com.lanvino.common.util.broadworks.`object`.EnhancedCallLogsEntry
import com.lanvino.common.util.broadworks.`object`.Enterprise

import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object BroadWorksObjectConversion {
    private const val TAG = "BroadWorksObjectConversion"

    /**
     * Lists are merged in placed, received, missed order, so an entry whose derived id matches an
     * earlier one replaces it, and the later list wins.
     */
    fun toCallLogEntityMap(
        xmlCallLogs: CallLogs,
        account: Account
    ): ConcurrentHashMap<Long, CallLogEntity> {

        val map = ConcurrentHashMap<Long, CallLogEntity>()

        xmlCallLogs.placed.forEach { entry ->
            val entity = toCallLogEntity(entry, account, CallType.OUTGOING)
            map[entity.id] = entity
        }

        xmlCallLogs.received.forEach { entry ->
            val entity = toCallLogEntity(entry, account, CallType.INCOMING)
            map[entity.id] = entity
        }

        xmlCallLogs.missed.forEach { entry ->
            val entity = toCallLogEntity(entry, account, CallType.MISSED)
            map[entity.id] = entity
        }

        return map
    }

    /**
     * Same merge as the basic overload, including last-writer-wins on equal ids, but each entry
     * goes through the enhanced converter, which also yields a duration.
     */
    fun toCallLogEntityMap(
        xmlEnhancedCallLogs: EnhancedCallLogs,
        account: Account
    ): ConcurrentHashMap<Long, CallLogEntity> {

        val map = ConcurrentHashMap<Long, CallLogEntity>()

        xmlEnhancedCallLogs.placed.forEach { entry ->
            val entity = toCallLogEntity(entry, account, CallType.OUTGOING)
            map[entity.id] = entity
        }

        xmlEnhancedCallLogs.received.forEach { entry ->
            val entity = toCallLogEntity(entry, account, CallType.INCOMING)
            map[entity.id] = entity
        }

        xmlEnhancedCallLogs.missed.forEach { entry ->
            val entity = toCallLogEntity(entry, account, CallType.MISSED)
            map[entity.id] = entity
        }

        return map
    }

    /**
     * A basic entry has only a phone number, name and time. Duration is therefore set to -1, the
     * same value getDurationInSeconds returns when times can't be parsed.
     */
    private fun toCallLogEntity(
        basicCallLogsEntry: CallLogsEntry,
        account: Account,
        callType: CallType
    ): CallLogEntity {

        val number = basicCallLogsEntry.phoneNumber
        val strippedNumber = SipAddressUtils.removeDomain(number)
        val domain = SipAddressUtils.getDomain(number)

        return CallLogEntity().apply {
            // Basic ids are read as decimal digits before the first colon. For example,
            // "1234567890:0" becomes "1234567890", is cut to "234567890" and gives 234567890.
            this.id = convertCallLogIdFromStringToInt(basicCallLogsEntry.callLogId, false).toLong()
            this.number = strippedNumber
            this.callType = callType
            this.date = convertTimeFromStringToMillis(basicCallLogsEntry.time)
            this.durationSeconds = -1
            this.remoteName = basicCallLogsEntry.name
            this.remoteDomain = domain
            this.accountDomain = account.getStr(EAccountSetting.Domain)
            this.externalId = basicCallLogsEntry.callLogId
        }
    }

    /**
     * Outgoing calls take the connected party's number and name. Incoming and missed calls take
     * the calling presentation number and name, so the remote side is always the other party.
     */
    private fun toCallLogEntity(
        enhancedCallLogsEntry: EnhancedCallLogsEntry,
        account: Account,
        callType: CallType
    ): CallLogEntity {

        val number: String
        val name: String
        if (callType == CallType.OUTGOING) {
            number = enhancedCallLogsEntry.connectedNumber
            name = enhancedCallLogsEntry.connectedName
        } else {
            number = enhancedCallLogsEntry.callingPresentationNumber
            name = enhancedCallLogsEntry.callingPresentationName
        }

        val strippedNumber = SipAddressUtils.removeDomain(number)
        val domain = SipAddressUtils.getDomain(number)

        return CallLogEntity().apply {
            // Enhanced ids are hexadecimal. For example, "ff" becomes BigInteger 255, then "255",
            // then 255.
            this.id = convertCallLogIdFromStringToInt(enhancedCallLogsEntry.callLogId, true).toLong()
            this.number = strippedNumber
            this.callType = callType
            this.date = convertTimeFromStringToMillis(enhancedCallLogsEntry.time)
            this.durationSeconds = getDurationInSeconds(enhancedCallLogsEntry)
            this.remoteName = name
            this.remoteDomain = domain
            this.accountDomain = account.getStr(EAccountSetting.Domain)
            this.externalId = enhancedCallLogsEntry.callLogId
        }
    }

    /**
     * A new SimpleDateFormat is built on every call, so nothing is shared across threads. A parse
     * failure is passed to CrashInDebug and the entry gets date 0.
     */
    private fun convertTimeFromStringToMillis(timeStr: String): Long {
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
            // Every "Z" is replaced with an explicit offset before parsing, so a UTC suffix
            // reaches the XXX pattern letters as a numeric offset such as "+01:00".
            format.parse(timeStr.replace("Z", "+00:00")).time
        } catch (e: Exception) {
            CrashInDebug.with(TAG, e)
            0L
        }
    }

    /**
     * An empty id yields a random value from 100000 to 199999. It is not stable across calls, so
     * the same entry gets a different id each time.
     */
    private fun convertCallLogIdFromStringToInt(callLogIdStr: String, enhanced: Boolean): Int {
        return if (TextUtils.isEmpty(callLogIdStr)) {
            Random().nextInt(100000) + 100000
        } else {
            val sStr: String
            if (enhanced) {
                val bi = BigInteger(callLogIdStr, 16)
                sStr = bi.toString()
            } else {
                val i = callLogIdStr.indexOf(":")
                sStr = callLogIdStr.substring(0, i)
            }
            if (!TextUtils.isEmpty(sStr)) {
                // keep only the last 9 digits so the value fits in an Int
                val sIntStart = if (sStr.length > 9) sStr.substring(sStr.length - 9, sStr.length) else sStr
                Integer.valueOf(sIntStart)
            } else {
                0
            }
        }
    }

    /**
     * An empty answerTime means the call was not answered, and the duration is 0. Otherwise both
     * times are read as millisecond longs and the difference is truncated to seconds. For example,
     * 1000 and 62500 give 61500 ms, which is 61 s. A non-numeric or empty releaseTime throws
     * NumberFormatException and gives -1.
     */
    private fun getDurationInSeconds(enhancedCallLogsEntry: EnhancedCallLogsEntry): Int {
        return if (TextUtils.isEmpty(enhancedCallLogsEntry.answerTime)) 0
        else {
            try {
                val answerTime = java.lang.Long.valueOf(enhancedCallLogsEntry.answerTime)
                val releaseTime = java.lang.Long.valueOf(enhancedCallLogsEntry.releaseTime)
                TimeUnit.MILLISECONDS.toSeconds(releaseTime - answerTime).toInt()
            } catch (ex: NumberFormatException) {
                Log.d(TAG, ex.message, ex)
                -1
            }
        }
    }

    /**
     * A null enterpriseDirectory or null iterator yields an empty list rather than null. The
     * contacts are added as the same objects the directory returns.
     */
    fun toDataObjects(enterpriseContacts: Enterprise): ArrayList<BroadworksContact> {
        val result = ArrayList<BroadworksContact>()

        val iter = enterpriseContacts.enterpriseDirectory?.iterateDirectoryDetails()

        iter?.forEach { c -> result.add(c) }

        return result
    }
}
