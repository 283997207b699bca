/*
 * Feeds hand-written XSI documents to the parser and checks the value objects it returns: text
 * kept as text, flags, nested location lists, and defaults for missing fields. The last two tests
 * check that the root element and its namespace must both match what the parse method expects.
 */
package com.lanvino.common.util.broadworks.xml

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XsiParserTest {

    /**
     * Wraps a body in an XML declaration and a root element in the XSI namespace that the parser
     * requires.
     */
    private fun xsi(root: String, body: String) =
        """<?xml version="1.0" encoding="UTF-8"?><$root xmlns="http://schema.broadsoft.com/xsi">$body</$root>"""

    @Test
    fun callForwardingNoAnswerKeepsRingsAsText() {
        val cfna = XsiParser.parseCallForwardingNoAnswer(xsi("CallForwardingNoAnswer",
            "<active>true</active><forwardToPhoneNumber>5551234</forwardToPhoneNumber><numberOfRings>4</numberOfRings>"))
        assertTrue(cfna.isActive)
        assertEquals("5551234", cfna.forwardToPhoneNumber)
        // The ring count stays the text "4" and is not turned into a number.
        assertEquals("4", cfna.numberOfRings)
    }

    @Test
    fun anywhereLocationsAreCopiesAndOnlyUnderLocations() {
        val bwa = XsiParser.parseBroadWorksAnywhere(xsi("BroadWorksAnywhere",
            "<alertAllLocationsForClickToDialCalls>TRUE</alertAllLocationsForClickToDialCalls>" +
                "<location><phoneNumber>999</phoneNumber></location>" +
                "<locations><location><phoneNumber>111</phoneNumber><active>true</active><description>home</description></location>" +
                "<location><phoneNumber>222</phoneNumber><active>false</active></location></locations>"))
        assertTrue(bwa.isAlertAllLocationsForClickToDialCalls)
        val locations = bwa.locations!!.getLocation()
        assertEquals(listOf("111", "222"), locations.map { it.phoneNumber })
        assertTrue(locations[0].isActive)
        assertFalse(locations[1].isActive)
        assertEquals("home", locations[0].description)
        // A missing description comes back as an empty string, not null.
        assertEquals("", locations[1].description)
    }

    @Test
    fun simRingLocationsServicesAndContactsDoNotShareFields() {
        val srp = XsiParser.parseSimultaneousRingPersonal(xsi("SimultaneousRingPersonal",
            "<active>true</active><incomingCalls>Do not Ring if on a Call</incomingCalls><simRingLocations>" +
                "<simRingLocation><address>111</address><answerConfirmationRequired>true</answerConfirmationRequired></simRingLocation>" +
                "<simRingLocation><address>222</address><answerConfirmationRequired>false</answerConfirmationRequired></simRingLocation>" +
                "</simRingLocations>"))
        val locations = srp.simRingLocations!!.getSimRingLocation()
        assertEquals(listOf("111", "222"), locations.map { it.address })
        assertEquals(listOf(true, false), locations.map { it.isAnswerConfirmationRequired })

        val services = XsiParser.parseAvailableServices(xsi("Services",
            "<service><name>Do Not Disturb</name><uri>/v2.0/user/u/services/donotdisturb</uri></service><service><name>Remote Office</name></service>"))
        assertEquals(listOf("Do Not Disturb", "Remote Office"), services.map { it.name })
        // A service without a uri element gets an empty uri.
        assertEquals("", services[1].uri)

        val contacts = XsiParser.parseEnterprise(xsi("Enterprise", "<enterpriseDirectory>" +
            "<directoryDetails><userId>bob</userId><extension>201</extension><additionalDetails><emailAddress>bob@example.com</emailAddress></additionalDetails></directoryDetails>" +
            "<directoryDetails><userId>carol</userId></directoryDetails></enterpriseDirectory>")).enterpriseDirectory!!.getDirectoryDetails()
        assertEquals(listOf("201", ""), contacts.map { it.extension })
        // Extension and email default to empty strings; email is read from inside
        // additionalDetails.
        assertEquals(listOf("bob@example.com", ""), contacts.map { it.email })
    }

    @Test(expected = Exception::class)
    fun wrongRootElementThrows() {
        // A document whose root names another service is rejected with an exception.
        XsiParser.parseDoNotDisturb(xsi("RemoteOffice", "<active>true</active>"))
    }

    @Test(expected = Exception::class)
    fun sameRootInAnotherNamespaceThrows() {
        // The right root name in another namespace is rejected as well.
        XsiParser.parseDoNotDisturb("""<DoNotDisturb xmlns="urn:other"><active>true</active></DoNotDisturb>""")
    }
}
