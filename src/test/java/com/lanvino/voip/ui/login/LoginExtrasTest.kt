/*
 * Robolectric tests of LoginActivity paths beside the credential form: a conference link handed
 * over in the ORIGINAL_INTENT extra, the about sheet and the PIN prompt. Each test takes the
 * dialog it expects from ShadowDialog's latest dialog. It then checks the collaboration state in
 * BriaGraph, the latest toast or the activity started next.
 */
package com.lanvino.voip.ui.login

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginExtrasTest {
    private val link = Uri.parse("https://conf.example.com/join/room1")

    /**
     * Set before every launch; ProvisioningLoginTest shows that a launch without it opens with the
     * provisioning question.
     */
    @Before
    fun plainLogin() {
        BriaGraph.settings[ESetting.ProvisioningAnswered] = true
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The link is not the launch intent itself. It is wrapped as the ORIGINAL_INTENT extra of an
     * empty intent, which is the form LoginActivity reads a pending intent from.
     */
    private fun launchWith(original: Intent) =
        Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("ORIGINAL_INTENT", original)).setup().get()

    @Test
    fun conferenceLinkAsksForADisplayNameAndJoinsWithIt() {
        launchWith(Intent(Intent.ACTION_VIEW, link))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val continueButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Continue starts disabled and stays disabled for a name made only of spaces; it enables
        // once real text is typed.
        assertFalse(continueButton.isEnabled)
        val input = shadowOf(dialog).view as EditText
        input.setText("  ")
        assertFalse(continueButton.isEnabled)
        input.setText("Erin Smith")
        assertTrue(continueButton.isEnabled)
        continueButton.performClick()
        idle()

        // The joined conference is the link's own, whose last path segment is "room1".
        assertEquals("room1", BriaGraph.collaboration.conferenceInProgress!!.lastPathSegment)
        assertEquals("Erin Smith", BriaGraph.collaboration.displayName)
    }

    @Test
    fun linkWhileAConferenceIsInProgressAsksToConfirmFirst() {
        BriaGraph.collaboration.join(Uri.parse("https://conf.example.com/join/old"), "Erin")
        // The displayname query parameter supplies the name, so the latest dialog is the
        // confirmation, and the old conference stays in progress until it is accepted.
        launchWith(Intent(Intent.ACTION_VIEW, Uri.parse("$link?displayname=Erin")))
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("old", BriaGraph.collaboration.conferenceInProgress!!.lastPathSegment)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("room1", BriaGraph.collaboration.conferenceInProgress!!.lastPathSegment)
    }

    @Test
    fun aboutOpensAsASheetFromTheLoginScreen() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.login_about)!!.performClick()
        val sheet = ShadowDialog.getLatestDialog() as ScreenHolderDialog
        assertTrue(sheet.isShowing)
        // The sheet fills the version string with "1.0".
        assertEquals(activity.getString(R.string.tVersion, "1.0"), sheet.findViewById<TextView>(R.id.about_version)!!.text.toString())
    }

    @Test
    fun setPinIsAskedForAndAWrongOneRefused() {
        // A set PIN plus an existing account makes LoginActivity show the PIN dialog at launch
        // instead of going straight to MainActivity.
        BriaGraph.settings[ESetting.Pin] = "2468"
        BriaGraph.accounts.addAccount(EAccountType.Sip, mapOf(EAccountSetting.UserName to "alice", EAccountSetting.Domain to "example.com"))
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val pin = ShadowDialog.getLatestDialog() as ScreenHolderDialog
        val field = pin.findViewById<EditText>(R.id.pin_entry_field)!!
        field.setText("1111")
        pin.findViewById<View>(R.id.pin_entry_ok)!!.performClick()
        // A wrong PIN gives a toast, keeps the dialog open and starts nothing. The right PIN
        // closes the dialog and opens MainActivity.
        assertEquals(activity.getString(R.string.tPinWrong), ShadowToast.getTextOfLatestToast())
        assertTrue(pin.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        field.setText("2468")
        pin.findViewById<View>(R.id.pin_entry_ok)!!.performClick()
        idle()
        assertFalse(pin.isShowing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
