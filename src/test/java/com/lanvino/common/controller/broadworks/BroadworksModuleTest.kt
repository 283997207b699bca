/*
 * Runs the BroadWorks module against a local stub XSI server with fixed credentials, an
 * offered-services list and a 250-entry directory. Each test starts the server and sets the XSI
 * settings before the module is built, and shuts the graph down before stopping the server. The
 * helper adds an account, waits out the refused first fetch, clears the request log and registers
 * again, so later checks only see requests made after registration. Tests then poll the module or
 * the server's request log until the expected state appears.
 */
package com.lanvino.common.controller.broadworks

import com.lanvino.common.controller.accounts.core.Accounts
import com.lanvino.common.controller.billing.IBillingCtrlActions
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.broadworks.`object`.BroadWorksAnywhereLocation
import com.lanvino.common.util.broadworks.`object`.Location
import com.lanvino.stubs.xsi.XsiServer
import com.lanvino.testsupport.startXsiServer
import com.lanvino.testsupport.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BroadworksModuleTest {
    /**
     * Remote Office is left out on purpose, so the tests can check that an unoffered service is
     * never requested.
     */
    private val services = listOf("BroadWorks Anywhere", "Call Forwarding Always", "Call Forwarding Busy",
        "Call Forwarding No Answer", "Do Not Disturb", "Simultaneous Ring Personal")
    /**
     * Shuffled so that sorted results prove the module orders the directory itself; 250 entries
     * need three pages of 100.
     */
    private val directory = (1..250).map { "u%03d".format(it) }.shuffled()
    private lateinit var server: XsiServer
    /**
     * Reports every billing item as bought; the module from BriaGraph does not get this and stays
     * unpaid.
     */
    private val paid = object : IBillingCtrlActions {
        override fun isPurchased(item: com.lanvino.common.controller.billing.EBillingItem) = true
    }

    @Before
    fun setUp() {
        server = startXsiServer("alice", "secret", services, directory)
        BriaGraph.init(RuntimeEnvironment.getApplication())
        // The XSI server URL points at the stub's local port, so no real server is contacted.
        BriaGraph.settings[ESetting.BroadWorksXsiServer] = "http://127.0.0.1:${server.port()}"
        BriaGraph.settings[ESetting.BroadWorksXsiUsername] = "alice"
        BriaGraph.settings[ESetting.BroadWorksXsiPassword] = "secret"
    }

    @After
    fun tearDown() {
        // The graph is shut down before the server stops, so background work sees no closed port
        // while the test is still running.
        BriaGraph.shutDown()
        server.stop()
    }

    private fun addAccount() = BriaGraph.accounts.addAccount(EAccountType.Sip,
        mapOf(EAccountSetting.UserName to "alice", EAccountSetting.Domain to "example.com"))

    /**
     * A module whose BroadWorks item is bought. Its first fetch has no BroadWorks credentials and is
     * refused; the account then registers again.
     */
    private fun paidModuleAfterRegistration(): BroadworksModule {
        addAccount()
        val module = BroadworksModule(BriaGraph.settings, BriaGraph.application, BriaGraph.accounts, paid, BriaGraph.appScope)
        // The first fetch after the account is added yields two requests, both refused, before
        // registration.
        waitFor("first fetch refused") { server.requests.size == 2 }
        // Cleared so the page and service assertions only count requests made after the account
        // registers again.
        server.requests.clear()
        (BriaGraph.accounts as Accounts).registerAll()
        // Waits for both the full directory and the last service, so later checks do not race the
        // fetch.
        waitFor("directory") { module.getFullData().size == 250 && module.simultaneousRingPersonal != null }
        return module
    }

    @Test
    fun registrationStoresCredentialsAndFetchesSupportedServicesAndWholeDirectory() {
        val module = paidModuleAfterRegistration()

        val account = BriaGraph.accounts.primaryAccount!!
        // Registration copies the XSI username and password into the account's BroadWorks fields.
        assertEquals("alice", account.getStr<String>(EAccountSetting.BwUserName))
        assertEquals("secret", account.getStr<String>(EAccountSetting.BwPassword))
        // Service names match regardless of case: the stub offers Do Not Disturb and the lowercase
        // query still matches.
        assertTrue(module.isServiceSupported("do not disturb"))
        assertFalse(module.isServiceSupported("Remote Office"))
        waitFor("services") { module.dnd != null && module.callForwardingNoAnswer != null && module.broadWorksAnywhere != null }
        assertNull(module.remoteOffice)
        // No request path mentions remoteoffice, so unoffered services are never fetched.
        assertFalse(server.requests.any { it.contains("remoteoffice") })
        val pages = server.requests.filter { it.contains("/directories/enterprise") }.map { it.substringAfter("start=").substringBefore('&') }
        // Three pages with start indexes 1, 101 and 201 cover 250 entries at 100 per page.
        assertEquals(listOf("1", "101", "201"), pages)
        assertEquals(directory.sorted(), module.getFullData().map { it.userId })
        // The id lookup matches "u042" from an uppercase query and yields null for an unknown id.
        assertEquals("Fu042", module.getBWContactByID("U042")!!.firstName)
        assertNull(module.getBWContactByID("nobody"))
        val byFirstName = ArrayList(module.getFullData()).sortedWith(ContactFirstNameComparator())
        assertEquals("Fu001", byFirstName.first().firstName)
    }

    @Test
    fun withoutPurchaseOrLicenceNothingIsFetched() {
        val module = BriaGraph.getBroadWorksModule()!!
        addAccount()
        module.fetchAllBroadworksData()
        // A fixed wait, since there is nothing to poll for when no request is ever made.
        Thread.sleep(300)
        assertFalse(module.isBroadworksFullEnabled)
        assertTrue(server.requests.isEmpty())
        assertTrue(module.getFullData().isEmpty())
    }

    @Test
    fun wrongCredentialsLeaveDataEmptyAndLogTheError() {
        // A wrong password makes the stub reply 401; the module logs the failure and leaves its
        // data empty.
        BriaGraph.settings[ESetting.BroadWorksXsiPassword] = "wrong"
        val module = BroadworksModule(BriaGraph.settings, BriaGraph.application, BriaGraph.accounts, paid, BriaGraph.appScope)
        addAccount()
        waitFor("refusal") { ShadowLog.getLogs().any { it.msg.contains("failed with 401") } }
        assertTrue(module.getFullData().isEmpty())
        assertFalse(module.isServiceSupported("Do Not Disturb"))
        assertNull(module.dnd)
    }

    @Test
    fun pushedServicesAreWhatTheNextFetchReturns() {
        val module = paidModuleAfterRegistration()
        waitFor("services") { module.dnd != null && module.callForwardingAlways != null && module.callForwardingBusy != null &&
                module.callForwardingNoAnswer != null && module.broadWorksAnywhere != null }
        assertFalse(module.dnd!!.isActive)
        // Changes made to the module's objects reach the server only through the push calls below.
        module.dnd!!.isActive = true
        module.dnd!!.isRingSplash = true
        module.callForwardingAlways!!.apply { isActive = true; forwardToPhoneNumber = "5551000"; isRingSplash = true }
        module.callForwardingBusy!!.apply { isActive = true; forwardToPhoneNumber = "5552000" }
        module.callForwardingNoAnswer!!.apply { isActive = true; forwardToPhoneNumber = "5553000"; numberOfRings = "4" }
        module.simultaneousRingPersonal!!.apply {
            isActive = true
            incomingCalls = "Do not Ring if on a Call"
            simRingLocations!!.addSimRingLocation(com.lanvino.common.util.broadworks.`object`.SimRingLocation("5554000", true))
        }
        module.pushDnd()
        module.pushCallForwardingAlways()
        module.pushCallForwardingBusy()
        module.pushCallForwardingNoAnswer()
        module.pushSimultaneousRingPersonal()
        // Five pushes give exactly five PUT requests.
        waitFor("pushes") { server.requests.count { it.startsWith("PUT") } == 5 }

        // Fetching again must return the pushed values, proving the server stored what each PUT
        // sent.
        module.fetchAllBroadworksData()
        waitFor("refetch") { module.dnd != null && module.callForwardingAlways != null && module.callForwardingBusy != null &&
                module.callForwardingNoAnswer != null && module.simultaneousRingPersonal != null }
        assertTrue(module.dnd!!.isActive && module.dnd!!.isRingSplash)
        assertEquals("5551000", module.callForwardingAlways!!.forwardToPhoneNumber)
        assertTrue(module.callForwardingAlways!!.isRingSplash)
        assertEquals("5552000", module.callForwardingBusy!!.forwardToPhoneNumber)
        assertEquals("4", module.callForwardingNoAnswer!!.numberOfRings)
        val srp = module.simultaneousRingPersonal!!
        assertEquals("Do not Ring if on a Call", srp.incomingCalls)
        assertEquals("5554000", srp.simRingLocations!!.getSimRingLocation(0)!!.address)
        assertTrue(srp.simRingLocations!!.getSimRingLocation(0)!!.isAnswerConfirmationRequired)
    }

    @Test
    fun anywhereLocationsAreCreatedAndDeletedAndEnterpriseCallsReachTheServer() {
        val module = paidModuleAfterRegistration()
        waitFor("anywhere") { module.broadWorksAnywhere != null }
        module.createBWBroadWorksAnywhereLocation(BroadWorksAnywhereLocation().apply { phoneNumber = "+1 555 7000"; isActive = true; description = "desk" })
        waitFor("created") { module.broadWorksAnywhere?.locations?.getLocationCount() == 1 }
        val location = module.broadWorksAnywhere!!.locations!!.getLocation(0)!!
        assertEquals("+1 555 7000", location.phoneNumber)
        assertEquals("desk", location.description)

        // Deletion is asked for with only the phone number set, so locations are matched by
        // number.
        module.deleteBWBroadWorksAnywhereLocation(Location("", "+1 555 7000", true, ""))
        waitFor("deleted") { server.requests.any { it.startsWith("DELETE") } && module.broadWorksAnywhere?.locations?.getLocationCount() == 0 }

        module.callEnterpriseNumber("u042")
        // The call is sent as a POST to calls/new with the number as the address parameter.
        waitFor("call") { server.requests.any { it.startsWith("POST") && it.endsWith("/calls/new?address=u042") } }
    }
}
