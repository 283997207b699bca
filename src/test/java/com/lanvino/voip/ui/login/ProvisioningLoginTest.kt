package com.lanvino.voip.ui.login

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PttUnicastIpRange
import com.lanvino.stubs.provisioning.ProvisioningServer
import com.lanvino.testsupport.waitFor
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ProvisioningLoginTest {
    private lateinit var server: ProvisioningServer
    private val settings get() = BriaGraph.settings

    @Before
    fun setUp() {
        val file = Files.createTempFile("provisioning", ".xml")
        // The channel lists hold spaces, an empty entry and repeats, and the second unicast range
        // has no end; the assertions in the first test show what is stored from them.
        Files.writeString(file, "<provisioning>" +
                "<user id=\"alice\" password=\"secret\"><config><push_to_talk>" +
                "<ptt_channels> a, b,,a ,c </ptt_channels><ptt_disabled_channels>b</ptt_disabled_channels>" +
                "<ptt_default_channel> c </ptt_default_channel><ptt_default_channel_lock>true</ptt_default_channel_lock>" +
                "<ptt_always_on_channels>a,a</ptt_always_on_channels>" +
                "<unicast port=\"5010\"><ip_ranges><range start=\"10.0.0.1\" end=\"10.0.0.9\"/><range start=\"10.0.1.1\"/></ip_ranges></unicast>" +
                "</push_to_talk></config></user>" +
                "<user id=\"bob\" password=\"pw\"><config><other/></config></user></provisioning>")
        // Port 0 takes a free port, and the URL is built from the port actually bound.
        server = ProvisioningServer.start(0, file)
        settings[ESetting.ProvisioningServerUrl] = "http://127.0.0.1:${server.port()}/"
    }

    @After
    fun tearDown() = server.stop()

    private fun LoginActivity.logIn(user: String, password: String) {
        findViewById<EditText>(R.id.login_username)!!.setText(user)
        findViewById<EditText>(R.id.login_password)!!.setText(password)
        findViewById<EditText>(R.id.login_domain)!!.setText("example.com")
        findViewById<View>(R.id.login_button)!!.performClick()
    }

    /**
     * Launches the activity, presses the given button on the dialog shown at start, and runs the
     * posted work before returning.
     */
    private fun answerUsageDialog(button: Int): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Each poll idles the main looper first, so results posted back from the request get handled;
     * waitFor fails after five seconds.
     */
    private fun idleUntil(what: String, condition: () -> Boolean) = waitFor(what) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    @Test
    fun yesThenProvisioningLoginStoresWhatThePttProcessorReads() {
        val activity = answerUsageDialog(AlertDialog.BUTTON_POSITIVE)
        assertTrue(settings.getBool(ESetting.UseProvisioning))
        activity.logIn("alice", "secret")
        // The progress view shows while the request is still outstanding.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.login_progress)!!.visibility)
        idleUntil("login") { BriaGraph.accounts.accounts.isNotEmpty() }

        // The channel list " a, b,,a ,c " becomes a, b, c: entries are trimmed, the empty one is
        // dropped and the repeated "a" is kept once. "a,a" likewise gives a single "a".
        assertEquals(listOf("a", "b", "c"), settings.getList(ESetting.PttChannels, String::class.java))
        assertEquals(listOf("b"), settings.getList(ESetting.PttProvisionedDisabledChannels, String::class.java))
        assertEquals(listOf("a"), settings.getList(ESetting.PttAlwaysOnChannels, String::class.java))
        assertEquals("c", settings.getStr(ESetting.PttProvisionedDefaultChannel))
        assertTrue(settings.getBool(ESetting.PttDefaultChannelLocked))
        assertEquals(5010, settings.getInt(ESetting.PttUnicastPort))
        // Only the range with both a start and an end is stored; the one without an end is left
        // out.
        assertEquals(listOf(PttUnicastIpRange("10.0.0.1", "10.0.0.9")), settings.getList(ESetting.PttUnicastIpRanges, PttUnicastIpRange::class.java))
        assertEquals("alice", settings.getStr(ESetting.ProvisioningUsername))
        assertEquals("secret", settings.getStr(ESetting.ProvisioningPassword))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun documentWithoutPushToTalkChangesNoPttSetting() {
        // Values set before login that Bob's document, having no push-to-talk block, must leave
        // unchanged.
        settings[ESetting.PttChannels] = listOf("x")
        settings[ESetting.PttProvisionedDefaultChannel] = "x"
        val activity = answerUsageDialog(AlertDialog.BUTTON_POSITIVE)
        activity.logIn("bob", "pw")
        idleUntil("login") { BriaGraph.accounts.accounts.isNotEmpty() }
        assertEquals(listOf("x"), settings.getList(ESetting.PttChannels, String::class.java))
        assertEquals("x", settings.getStr(ESetting.PttProvisionedDefaultChannel))
    }

    @Test
    fun wrongPasswordLogsNobodyIn() {
        val activity = answerUsageDialog(AlertDialog.BUTTON_POSITIVE)
        activity.logIn("alice", "wrong")
        // A refused login shows a toast, creates no account and enables the login button again.
        idleUntil("refusal") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.tProvisioningFailed) }
        assertTrue(BriaGraph.accounts.accounts.isEmpty())
        assertTrue(activity.findViewById<View>(R.id.login_button)!!.isEnabled)
    }

    @Test
    fun noSkipsToThePlainLogin() {
        // The server is stopped first to show that after No the login neither waits for it nor
        // needs it. The account exists right after the click, and the provisioning user name stays
        // empty.
        server.stop()
        val activity = answerUsageDialog(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(settings.getBool(ESetting.ProvisioningAnswered))
        activity.logIn("alice", "secret")
        assertEquals(1, BriaGraph.accounts.accounts.size)
        assertEquals("", settings.getStr(ESetting.ProvisioningUsername))
    }
}
