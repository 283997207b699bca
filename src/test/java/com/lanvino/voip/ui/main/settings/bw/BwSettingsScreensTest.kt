package com.lanvino.voip.ui.main.settings.bw

import android.app.Dialog
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.stubs.xsi.XsiServer
import com.lanvino.testsupport.answerLatestDialog
import com.lanvino.testsupport.find
import com.lanvino.testsupport.idleMain
import com.lanvino.testsupport.startXsiServer
import com.lanvino.testsupport.waitFor
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BwSettingsScreensTest {
    private val allServices = listOf("BroadWorks Anywhere", "Call Forwarding Always", "Call Forwarding Busy",
        "Call Forwarding No Answer", "Do Not Disturb", "Remote Office", "Simultaneous Ring Personal")
    /**
     * Nullable so that tearDown can run in a test that fails before any server is started.
     */
    private var server: XsiServer? = null
    private lateinit var activity: MainActivity
    private val module: BroadworksModule get() = BriaGraph.getBroadWorksModule()!!

    @After
    fun tearDown() {
        // After each test BriaGraph is shut down first, and then the server is stopped if one was
        // started.
        BriaGraph.shutDown()
        server?.stop()
    }

    /** Fetches the services behind the licence check (no purchase) and opens the settings screen. */
    private fun openSettings(services: List<String> = allServices) {
        val server = startXsiServer("alice", "secret", services, emptyList())
        this.server = server
        BriaGraph.settings[ESetting.BroadWorksXsiServer] = "http://127.0.0.1:${server.port()}"
        val account = BriaGraph.accounts.addAccount(EAccountType.Sip, mapOf(EAccountSetting.AccountName to "Alice",
            EAccountSetting.UserName to "alice", EAccountSetting.Domain to "example.com"))
        // Sets the BroadWorks user name and password through a transaction on the stored account,
        // matching the user the server was started with.
        BriaGraph.accounts.updateAccount(account, account.data.transaction.apply {
            set(EAccountSetting.BwUserName, "alice")
            set(EAccountSetting.BwPassword, "secret")
        })
        module.fetchAvailableServices()
        // The fetch is not complete when the call returns; the wait ends once both the DND and
        // simultaneous-ring services are filled in.
        waitFor("services") { module.dnd != null && module.simultaneousRingPersonal != null }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Position 0 of the home list opens the settings screen.
        activity.findViewById<ListView>(R.id.main_home_list)!!.let { it.performItemClick(it, 0, 0) }
    }

    /**
     * A tag is either an EGuiElement value or a string such as "BWAnywhereNumbers:add" or
     * "BWAnywhereNumbers:remove:0", where the index names a list entry.
     */
    private fun row(tag: Any): View = activity.window.decorView.findViewWithTag<View>(tag)!!

    /**
     * Reads the summary as the second child of the row's first child group, so it depends on the
     * row layout keeping that shape.
     */
    private fun summary(tag: Any) = ((row(tag) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1).let { (it as TextView).text.toString() }

    private fun click(tag: Any) {
        row(tag).performClick()
        idleMain()
    }

    /**
     * Counts exact request lines for alice's service path, so a test can wait for a given number
     * of pushes.
     */
    private fun puts(path: String) = server!!.requests.count { it == "PUT /com.broadsoft.xsi-actions/v2.0/user/alice/services/$path" }

    @Test
    fun servicesShowActiveOrInactiveAndUnsupportedOnesAreHidden() {
        openSettings(allServices - "Remote Office")
        // Without Remote Office among the services, no row carries its tag.
        assertNull(activity.window.decorView.findViewWithTag<View>(EGuiElement.BroadworksRemoteOffice))
        assertEquals("Inactive", summary(EGuiElement.BroadworksDoNotDisturb))
        click(EGuiElement.BWDndEnabled)
        assertEquals("Active", summary(EGuiElement.BroadworksDoNotDisturb))
        assertTrue(row(EGuiElement.BWDndEnabled).find<SwitchCompat>()!!.isChecked)
        click(EGuiElement.BWDndRingSplash)
        // Enabling DND and then ring splash push once each, two PUTs in all, and the fresh fetch
        // then shows both set on the server.
        waitFor("dnd pushes") { puts("donotdisturb") == 2 }
        module.fetchDnd()
        waitFor("dnd") { module.dnd?.isRingSplash == true && module.dnd?.isActive == true }
    }

    @Test
    fun turningRemoteOfficeOnWithoutANumberIsRefused() {
        openSettings()
        click(EGuiElement.BWRemoteOfficeEnabled)
        // Turning Remote Office on with no number gives a toast asking for the phone number and
        // leaves it off; once a number is entered, the same click turns it on.
        assertEquals(activity.getString(R.string.tEnterThe, activity.getString(R.string.tEnterPhoneNumber)), ShadowToast.getTextOfLatestToast())
        assertFalse(module.remoteOffice!!.isActive)

        click(EGuiElement.BWRemoteOfficeNumber)
        answerLatestDialog("5556000")
        click(EGuiElement.BWRemoteOfficeEnabled)
        assertTrue(module.remoteOffice!!.isActive)
        waitFor("pushes") { puts("remoteoffice") == 2 }
    }

    @Test
    fun anywhereAndSimultaneousRingNumbersReachTheServer() {
        openSettings()
        // Add, edit and remove of an Anywhere location are each checked on the server. Add gives
        // one location, the refetch shows the edited number, and removal sends a DELETE for that
        // number.
        click("BWAnywhereNumbers:add")
        answerLatestDialog("5557000")
        waitFor("location") { module.broadWorksAnywhere?.locations?.getLocationCount() == 1 }
        activity.window.decorView.findViewWithTag<View>(EGuiElement.BWAnywhereEnabled)!!.performClick()
        idleMain()
        click("BWAnywhereNumbers:0")
        answerLatestDialog("5557001")
        waitFor("edit pushed") { puts("broadworksanywhere") == 2 }
        module.fetchBroadWorksAnywhere()
        waitFor("edited") { module.broadWorksAnywhere?.locations?.getLocation()?.map { it.phoneNumber } == listOf("5557001") }
        click("BWAnywhereNumbers:remove:0")
        waitFor("deleted") { server!!.requests.any { it.startsWith("DELETE") && it.endsWith("/location/5557001") } }

        click("BWSimultaneousRingNumbers:add")
        answerLatestDialog("5558000")
        // A single PUT adds the simultaneous ring number, and the refetch shows it as the first
        // location.
        waitFor("sim ring") { puts("simultaneousringpersonal") == 1 }
        module.fetchSimultaneousRingPersonal()
        waitFor("sim ring fetched") { module.simultaneousRingPersonal?.simRingLocations?.getSimRingLocation(0)?.address == "5558000" }
    }

    @Test
    fun forwardingScreensEditACopyAndPushItWhenLeft() {
        openSettings()
        click(EGuiElement.BroadworksCallForwardAlways)
        val number = activity.findViewById<View>(R.id.bw_always_phone_number_container_id)!!
        // The number row stays hidden until the active row is clicked.
        assertEquals(View.GONE, number.visibility)
        activity.findViewById<View>(R.id.bw_always_activ_containet_id)!!.performClick()
        assertEquals(View.VISIBLE, number.visibility)
        number.performClick()
        answerLatestDialog("")
        // An empty number is refused with a toast.
        assertEquals(activity.getString(R.string.tInvalidEmptyPhoneNumber), ShadowToast.getTextOfLatestToast())
        number.performClick()
        answerLatestDialog("5551000")
        assertEquals("5551000", activity.findViewById<TextView>(R.id.bw_always_phone_number_desc)!!.text.toString())
        // Edits change only the screen's copy: nothing is sent until back leaves the screen, which
        // pushes exactly once.
        assertEquals(0, puts("callforwardingalways"))
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("always pushed") { puts("callforwardingalways") == 1 }
        module.fetchCallForwardingAlways()
        waitFor("always fetched") { module.callForwardingAlways?.forwardToPhoneNumber == "5551000" && module.callForwardingAlways!!.isActive }

        click(EGuiElement.BroadworksCallForwardNoAnswer)
        activity.findViewById<View>(R.id.bw_no_answer_ring_container_id)!!.performClick()
        idleMain()
        val chooser = ShadowDialog.getLatestDialog() as ScreenHolderDialog
        val list = chooser.findViewById<ListView>(R.id.bw_choose_list)!!
        // The chooser lists "None" and then 2 to 20, so position 3 is "4".
        assertEquals(listOf("None") + (2..20).map { it.toString() }, (0 until list.adapter.count).map { list.adapter.getItem(it) })
        list.performItemClick(list, 3, 3)
        idleMain()
        assertEquals("4", activity.findViewById<TextView>(R.id.bw_no_answer_ring_desc)!!.text.toString())
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("no answer pushed") { puts("callforwardingnoanswer") == 1 }
        module.fetchCallForwardingNoAnswer()
        waitFor("no answer fetched") { module.callForwardingNoAnswer?.numberOfRings == "4" }
    }

    @Test
    fun accountScreenEditsCredentialsAndSwitchesTheAccount() {
        openSettings()
        BriaGraph.accounts.addAccount(EAccountType.Sip, mapOf(EAccountSetting.AccountName to "Bob",
            EAccountSetting.UserName to "bob", EAccountSetting.Domain to "example.com"))
        click(EGuiElement.BWChooseAccount)
        activity.findViewById<View>(R.id.bw_account_username_containter)!!.performClick()
        answerLatestDialog("alice2")
        assertEquals("alice2", module.getBWUserName())
        activity.findViewById<View>(R.id.bw_account_password_containter)!!.performClick()
        val passwordType = (ShadowDialog.getLatestDialog() as Dialog).window!!.decorView.find<EditText>()!!.inputType
        // The password dialog's field uses the text password input type.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, passwordType)
        answerLatestDialog("pw2")
        assertEquals("pw2", module.getBWPassword())

        activity.findViewById<View>(R.id.bw_account_containter)!!.performClick()
        idleMain()
        val list = (ShadowDialog.getLatestDialog() as ScreenHolderDialog).findViewById<ListView>(R.id.bw_choose_list)!!
        assertEquals(listOf("Alice", "Bob"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // Choosing position 1, Bob, stores his identifier as the BroadWorks account id and shows
        // his name.
        list.performItemClick(list, 1, 1)
        idleMain()
        assertEquals("bob@example.com", BriaGraph.settings.getStr(ESetting.BroadWorksAccountId))
        assertEquals("Bob", activity.findViewById<TextView>(R.id.bw_choose_desc)!!.text.toString())
    }
}
