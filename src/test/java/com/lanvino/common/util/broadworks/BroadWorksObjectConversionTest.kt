/*
 * Parses basic and enhanced XSI call-log XML and turns it into call-log entities keyed by a number
 * taken from each callLogId. Checks the number and domain split of SIP addresses, the call type
 * per section, time parsing with a fallback of 0, how duration is found, and how equal or empty
 * ids end up as map keys.
 */
package com.lanvino.common.util.broadworks

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.broadworks.xml.XsiParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BroadWorksObjectConversionTest {
    /**
     * The account's domain becomes accountDomain on every converted entry.
     */
    private val account = Account(1, EAccountType.Sip, true, AccountData(hashMapOf(EAccountSetting.Domain to "example.com")))
    private val ns = "xmlns=\"http://schema.broadsoft.com/xsi\""

    @Test
    fun basicCallLogsConvertWithIdsTypesAndUnknownDuration() {
        val logs = XsiParser.parseBasicCallLogs("<CallLogs $ns>" +
                "<placed><callLogsEntry><phoneNumber>sip:1001@pbx.example.com</phoneNumber><name>Bob</name>" +
                "<time>2024-03-01T10:00:00.000Z</time><callLogId>42:0</callLogId></callLogsEntry></placed>" +
                "<received><callLogsEntry><phoneNumber>1002</phoneNumber><time>2024-03-01T11:00:00.000+01:00</time>" +
                "<callLogId>1234567890123:1</callLogId></callLogsEntry></received>" +
                "<missed><callLogsEntry><phoneNumber>1003</phoneNumber><time>not a time</time><callLogId>7:2</callLogId></callLogsEntry></missed>" +
                "</CallLogs>")
        val map = BroadWorksObjectConversion.toCallLogEntityMap(logs, account)

        // Basic call-log ids use the part before the colon: "42:0" gives key 42.
        val placed = map[42L]!!
        assertEquals("1001", placed.number)
        // A SIP address is split into the user part as the number and the host as remoteDomain.
        assertEquals("pbx.example.com", placed.remoteDomain)
        assertEquals("example.com", placed.accountDomain)
        assertEquals(CallType.OUTGOING, placed.callType)
        assertEquals(1709287200000L, placed.date)
        // Basic call logs carry no answer or release time, so the duration is -1.
        assertEquals(-1, placed.durationSeconds)
        assertEquals("42:0", placed.externalId)
        // Only the last nine digits of a long id are kept.
        assertEquals(CallType.INCOMING, map[234567890123L % 1000000000L]!!.callType)
        assertEquals(1709287200000L, map[234567890123L % 1000000000L]!!.date)
        // A time that cannot be parsed gives date 0 instead of failing the conversion.
        assertEquals(0L, map[7L]!!.date)
        assertEquals(CallType.MISSED, map[7L]!!.callType)
    }

    @Test
    fun enhancedCallLogsPickTheRemotePartyAndDuration() {
        val logs = XsiParser.parseEnhancedCallLogs("<EnhancedCallLogs $ns><startIndex>1</startIndex><numberOfRecords>3</numberOfRecords>" +
                "<placed><enhancedCallLogsExtendedEntry><callLogId>1F</callLogId><connectedNumber>sip:2001@far.com</connectedNumber>" +
                "<connectedName>Carol</connectedName><callingPresentationNumber>9999</callingPresentationNumber>" +
                "<time>2024-03-01T10:00:00.000Z</time><answerTime>1000</answerTime><releaseTime>61500</releaseTime>" +
                "</enhancedCallLogsExtendedEntry></placed>" +
                "<received><enhancedCallLogsExtendedEntry><callLogId>20</callLogId><callingPresentationNumber>2002</callingPresentationNumber>" +
                "<callingPresentationName>Dan</callingPresentationName><answerTime>5000</answerTime></enhancedCallLogsExtendedEntry></received>" +
                "<missed><enhancedCallLogsExtendedEntry><callLogId>21</callLogId><callingPresentationNumber>2003</callingPresentationNumber>" +
                "</enhancedCallLogsExtendedEntry></missed></EnhancedCallLogs>")
        val map = BroadWorksObjectConversion.toCallLogEntityMap(logs, account)

        // Enhanced ids are read as hexadecimal: "1F" gives 31, "20" gives 32 and "21" gives 33.
        val placed = map[31L]!!
        // For a placed call the connected number is used, not the calling presentation number
        // 9999.
        assertEquals("2001", placed.number)
        assertEquals("Carol", placed.remoteName)
        // (61500 - 1000) ms is 60.5 s, truncated to 60.
        assertEquals(60, placed.durationSeconds)
        val received = map[32L]!!
        assertEquals("2002", received.number)
        assertEquals("Dan", received.remoteName)
        // An answer time without a release time gives -1.
        assertEquals(-1, received.durationSeconds)
        // A missed call with neither time gives 0.
        assertEquals(0, map[33L]!!.durationSeconds)
        assertEquals(CallType.MISSED, map[33L]!!.callType)
    }

    @Test
    fun emptyIdsGetRandomIdsAndLaterSectionsWinOnEqualIds() {
        val logs = XsiParser.parseBasicCallLogs("<CallLogs $ns>" +
                "<placed><callLogsEntry><phoneNumber>1</phoneNumber><callLogId>5:0</callLogId></callLogsEntry>" +
                "<callLogsEntry><phoneNumber>2</phoneNumber><callLogId></callLogId></callLogsEntry></placed>" +
                "<missed><callLogsEntry><phoneNumber>3</phoneNumber><callLogId>5:9</callLogId></callLogsEntry></missed></CallLogs>")
        val map = BroadWorksObjectConversion.toCallLogEntityMap(logs, account)
        // Both "5:0" and "5:9" map to key 5, so the later missed entry replaces the placed one,
        // and the empty id adds one more entry.
        assertEquals(2, map.size)
        assertEquals(CallType.MISSED, map[5L]!!.callType)
        // An empty callLogId gets a random key between 100000 and 199999.
        assertTrue(map.keys.any { it in 100000L..199999L })
    }
}
