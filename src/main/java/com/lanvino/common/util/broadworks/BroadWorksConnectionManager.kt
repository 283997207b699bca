/*
 * Client for a BroadWorks Xsi-Actions user service. Each load sends a GET and hands the reply body
 * to the matching XsiParser method. Each set or create builds its XML by string concatenation and
 * sends it with PUT or POST. Every call goes through request, which joins the server base, the
 * actions path and the URL-encoded user, adds basic auth, and throws IOException for any status of
 * 300 or above after logging the parsed error. Set and create calls given null return without
 * sending anything. The object keeps no state between calls, and each call blocks on network I/O,
 * which Android does not allow on the main thread.
 */
package com.lanvino.common.util.broadworks

import android.text.TextUtils
import android.util.Base64
import com.lanvino.common.util.Log
import com.lanvino.common.util.broadworks.`object`.BroadWorksAnywhere
import com.lanvino.common.util.broadworks.`object`.BroadWorksAnywhereLocation
import com.lanvino.common.util.broadworks.`object`.CallForwardingAlways
import com.lanvino.common.util.broadworks.`object`.CallForwardingBusy
import com.lanvino.common.util.broadworks.`object`.CallForwardingNoAnswer
import com.lanvino.common.util.broadworks.`object`.DoNotDisturb
import com.lanvino.common.util.broadworks.`object`.Enterprise
import com.lanvino.common.util.broadworks.`object`.RemoteOffice
import com.lanvino.common.util.broadworks.`object`.Service
import com.lanvino.common.util.broadworks.`object`.SimultaneousRingPersonal
import com.lanvino.common.util.broadworks.xml.XsiParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The Xsi-Actions REST calls, over HTTP with basic auth against the server given (a base URL such
 * as http://host:port). Replies are read with XsiParser. A failed call logs the server's ErrorInfo
 * and throws IOException.
 */
object BroadWorksConnectionManager {
    private const val TAG = "BroadWorksConnectionManager"
    private const val ACTIONS = "/com.broadsoft.xsi-actions/v2.0/user/"
    /**
     * Default namespace written on the root element of every document built by document().
     */
    private const val XSI = "http://schema.broadsoft.com/xsi"

    fun loadAvailableServices(user: String?, password: String?, server: String?): ArrayList<Service> =
        XsiParser.parseAvailableServices(request("GET", user, password, server, "/services"))

    /**
     * start and results are sent as the paging query of the enterprise directory, and the parser
     * reads only the page that comes back.
     */
    fun loadEnterprise(user: String?, password: String?, server: String?, start: Int, results: Int): Enterprise =
        XsiParser.parseEnterprise(request("GET", user, password, server, "/directories/enterprise?start=$start&results=$results"))

    fun loadBroadWorksAnywhere(user: String?, password: String?, server: String?): BroadWorksAnywhere =
        XsiParser.parseBroadWorksAnywhere(request("GET", user, password, server, "/services/broadworksanywhere"))

    /**
     * One PUT carries the whole location list, so the server receives exactly the locations in
     * bwa. A null list is sent as an empty locations element.
     */
    fun setBroadWorksAnywhere(bwa: BroadWorksAnywhere?, user: String?, password: String?, server: String?) {
        bwa ?: return
        // Each location becomes a location element with its four children in this fixed order.
        // joinToString("") puts them side by side with no separator.
        val locations = bwa.locations?.getLocation().orEmpty().joinToString("") {
            group("location", el("locationUri", it.locationUri) + el("phoneNumber", it.phoneNumber) +
                    el("active", it.isActive) + el("description", it.description))
        }
        put(user, password, server, "broadworksanywhere", "BroadWorksAnywhere",
            el("alertAllLocationsForClickToDialCalls", bwa.isAlertAllLocationsForClickToDialCalls) + group("locations", locations))
    }

    fun createBroadWorksAnywhereLocation(location: BroadWorksAnywhereLocation?, user: String?, password: String?, server: String?) {
        location ?: return
        // A null criteriaActivation adds nothing, so the element is left out of the body rather
        // than sent empty.
        val criteria = location.criteriaActivation?.let {
            group("criteriaActivation", el("criteriaName", it.criteriaName) + el("active", it.isActive) + el("uri", it.uri))
        }.orEmpty()
        request("POST", user, password, server, "/services/broadworksanywhere/location", document("BroadWorksAnywhereLocation",
            el("phoneNumber", location.phoneNumber) + el("description", location.description) + el("active", location.isActive) +
                    el("outboundAlternateNumber", location.outboundAlternateNumber) +
                    el("broadworksCallControl", location.isBroadworksCallControl) +
                    el("useDiversionInhibitor", location.isUseDiversionInhibitor) +
                    el("answerConfirmationRequired", location.isAnswerConfirmationRequired) + criteria))
    }

    /**
     * The phone number goes into the path, so encode turns '+' and spaces into %2B and %20 before
     * they reach the URL.
     */
    fun deleteBroadWorksAnywhereLocation(user: String?, password: String?, server: String?, phoneNumber: String) {
        request("DELETE", user, password, server, "/services/broadworksanywhere/location/" + encode(phoneNumber))
    }

    fun loadCallForwardingAlways(user: String?, password: String?, server: String?): CallForwardingAlways =
        XsiParser.parseCallForwardingAlways(request("GET", user, password, server, "/services/callforwardingalways"))

    fun setCallForwardingAlways(cfa: CallForwardingAlways?, user: String?, password: String?, server: String?) {
        cfa ?: return
        put(user, password, server, "callforwardingalways", "CallForwardingAlways",
            el("active", cfa.isActive) + el("forwardToPhoneNumber", cfa.forwardToPhoneNumber) + el("ringSplash", cfa.isRingSplash))
    }

    fun loadCallForwardingBusy(user: String?, password: String?, server: String?): CallForwardingBusy =
        XsiParser.parseCallForwardingBusy(request("GET", user, password, server, "/services/callforwardingbusy"))

    fun setCallForwardingBusy(cfb: CallForwardingBusy?, user: String?, password: String?, server: String?) {
        cfb ?: return
        put(user, password, server, "callforwardingbusy", "CallForwardingBusy",
            el("active", cfb.isActive) + el("forwardToPhoneNumber", cfb.forwardToPhoneNumber))
    }

    fun loadCallForwardingNoAnswer(user: String?, password: String?, server: String?): CallForwardingNoAnswer =
        XsiParser.parseCallForwardingNoAnswer(request("GET", user, password, server, "/services/callforwardingnoanswer"))

    fun setCallForwardingNoAnswer(cfna: CallForwardingNoAnswer?, user: String?, password: String?, server: String?) {
        cfna ?: return
        // el writes numberOfRings as its decimal text, in the same way it writes booleans as true
        // or false.
        put(user, password, server, "callforwardingnoanswer", "CallForwardingNoAnswer",
            el("active", cfna.isActive) + el("forwardToPhoneNumber", cfna.forwardToPhoneNumber) + el("numberOfRings", cfna.numberOfRings))
    }

    fun loadDoNotDisturb(user: String?, password: String?, server: String?): DoNotDisturb =
        XsiParser.parseDoNotDisturb(request("GET", user, password, server, "/services/donotdisturb"))

    fun setDoNotDisturb(dnd: DoNotDisturb?, user: String?, password: String?, server: String?) {
        dnd ?: return
        put(user, password, server, "donotdisturb", "DoNotDisturb", el("active", dnd.isActive) + el("ringSplash", dnd.isRingSplash))
    }

    fun loadRemoteOffice(user: String?, password: String?, server: String?): RemoteOffice =
        XsiParser.parseRemoteOffice(request("GET", user, password, server, "/services/remoteoffice"))

    fun setRemoteOffice(ro: RemoteOffice?, user: String?, password: String?, server: String?) {
        ro ?: return
        put(user, password, server, "remoteoffice", "RemoteOffice", el("active", ro.isActive) + el("remoteOfficeNumber", ro.remoteOfficeNumber))
    }

    fun loadSimultaneousRingPersonal(user: String?, password: String?, server: String?): SimultaneousRingPersonal =
        XsiParser.parseSimultaneousRingPersonal(request("GET", user, password, server, "/services/simultaneousringpersonal"))

    fun setSimultaneousRingPersonal(srp: SimultaneousRingPersonal?, user: String?, password: String?, server: String?) {
        srp ?: return
        // Builds the list in the same way as the Anywhere locations. A null list still sends an
        // empty simRingLocations element.
        val locations = srp.simRingLocations?.getSimRingLocation().orEmpty().joinToString("") {
            group("simRingLocation", el("address", it.address) + el("answerConfirmationRequired", it.isAnswerConfirmationRequired))
        }
        put(user, password, server, "simultaneousringpersonal", "SimultaneousRingPersonal",
            el("active", srp.isActive) + el("incomingCalls", srp.incomingCalls) + group("simRingLocations", locations))
    }

    fun callEnterpriseNumber(phoneNumber: String, user: String?, password: String?, server: String?) {
        // POST with no body, so request sets no Content-Type and leaves doOutput off. The number
        // travels only in the query string.
        request("POST", user, password, server, "/calls/new?address=" + encode(phoneNumber))
    }

    /**
     * The shared shape of every settings update: PUT to /services/<service> with body wrapped in a
     * namespaced <root> document.
     */
    private fun put(user: String?, password: String?, server: String?, service: String, root: String, body: String) {
        request("PUT", user, password, server, "/services/$service", document(root, body))
    }

    private fun request(method: String, user: String?, password: String?, server: String?, path: String, body: String? = null): String {
        // trimEnd keeps a trailing slash on the server from doubling the slash before ACTIONS. A
        // null server or user becomes "".
        val connection = URL(server.orEmpty().trimEnd('/') + ACTIONS + encode(user.orEmpty()) + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            // Timeouts are in milliseconds: 15 s to connect and 30 s for each read.
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            // NO_WRAP keeps the Base64 text on one line; a line break would split the header
            // value.
            connection.setRequestProperty("Authorization",
                "Basic " + Base64.encodeToString("$user:$password".toByteArray(), Base64.NO_WRAP))
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/xml; charset=UTF-8")
                // toByteArray encodes in UTF-8, matching the charset declared above, and use
                // closes the stream after writing.
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // Reading responseCode sends the request and waits for the status, so it must come
            // before either stream is read.
            val code = connection.responseCode
            // Bodies of statuses below 400 come from inputStream. Higher statuses come from
            // errorStream, which can be null; the result is then "".
            val reply = (if (code < 400) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() }.orEmpty()
            // Redirects also count as failures, so every non-2xx reply ends in IOException.
            if (code >= 300) {
                val error = try {
                    // Prefers summaryEnglish and falls back to summary when it is empty. For
                    // example, code 4008 with a summary gives "4008 <summary>".
                    XsiParser.parseErrorInfo(reply).let { "${it.errorCode} ${it.summaryEnglish.ifEmpty { it.summary }}" }
                } catch (e: Exception) {
                    // When the body is not a parsable ErrorInfo, the raw reply text goes into the
                    // message.
                    reply
                }
                Log.e(TAG, "$method $path failed with $code: $error")
                throw IOException("Xsi $method $path failed with $code: $error")
            }
            return reply
        } finally {
            // Runs on both return and throw, so each call releases its connection.
            connection.disconnect()
        }
    }

    /**
     * URLEncoder uses form encoding, which turns a space into '+'. Swapping in %20 fits path and
     * query use; a literal plus is already %2B and so stays untouched. For example, "a b+c" gives
     * "a%20b%2Bc".
     */
    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    /**
     * Escapes the value's toString(). For example, el("description", "A&B") gives
     * "<description>A&amp;B</description>" and el("active", true) gives "<active>true</active>".
     */
    private fun el(name: String, value: Any) = "<$name>" + TextUtils.htmlEncode(value.toString()) + "</$name>"

    /**
     * children go in as they are, unescaped, so they must already be XML built by el or group.
     */
    private fun group(name: String, children: String) = "<$name>$children</$name>"

    /**
     * Adds the XML declaration and puts the Xsi namespace on the root, so every child element is
     * in that namespace.
     */
    private fun document(root: String, body: String) = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><$root xmlns=\"$XSI\">$body</$root>"
}
