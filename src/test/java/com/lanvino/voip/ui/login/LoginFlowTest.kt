/*
 * Robolectric tests of the LoginActivity flow: the form's checks, account creation and the
 * hand-off to MainActivity, plus the onboarding back stack and what back does while logged out.
 * Tests keep the ActivityController where they need to recreate the activity. They read outcomes
 * from BriaGraph's accounts and app scope and from the shadow's next started activity.
 */
package com.lanvino.voip.ui.login

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.MainActivity
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {

    @Before
    fun plainLogin() {
        BriaGraph.settings[ESetting.ProvisioningAnswered] = true
    }

    /**
     * Returns the controller after setup rather than the activity, so a test can recreate the
     * activity later.
     */
    private fun launch(intent: Intent? = null) =
        (if (intent == null) Robolectric.buildActivity(LoginActivity::class.java) else Robolectric.buildActivity(LoginActivity::class.java, intent)).setup()

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    /**
     * Fills user name, password and domain, then presses the login button; the result is checked
     * right after the click without idling the looper.
     */
    private fun LoginActivity.logIn(user: String, password: String, domain: String) {
        type(R.id.login_username, user)
        type(R.id.login_password, password)
        type(R.id.login_domain, domain)
        findViewById<View>(R.id.login_button)!!.performClick()
    }

    @Test
    fun newInstallShowsLoginAndRefusesAnEmptyField() {
        val activity = launch().get()
        assertNotNull(activity.findViewById(R.id.login_username))
        // With an empty password the login gives a toast, creates no account and starts no
        // activity.
        activity.logIn("alice", "", "example.com")
        assertEquals(activity.getString(R.string.tLoginEmptyField), ShadowToast.getTextOfLatestToast())
        assertTrue(BriaGraph.accounts.accounts.isEmpty())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun validCredentialsLogInAndOpenMain() {
        val activity = launch().get()
        activity.logIn("alice", "secret", "example.com")
        val account = BriaGraph.accounts.primaryAccount!!
        assertEquals(EAccountType.Sip, account.type)
        // The account identifier is the user name and the domain joined by @.
        assertEquals("alice@example.com", account.identifier)
        assertEquals("secret", account.getStr<String>(EAccountSetting.Password))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pendingOriginalIntentIsStartedAfterLogin() {
        val original = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page"))
        val activity = launch(Intent().putExtra("ORIGINAL_INTENT", original)).get()
        activity.logIn("alice", "secret", "example.com")
        // After login, the first activity started carries the pending intent's data rather than
        // being MainActivity.
        assertEquals(original.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun secondStartWhileLoggedInGoesStraightToMain() {
        // An account stored before launch sends the activity to MainActivity without showing the
        // form, and the login activity finishes.
        BriaGraph.accounts.addAccount(EAccountType.Sip, mapOf(EAccountSetting.UserName to "alice", EAccountSetting.Domain to "example.com"))
        val activity = launch().get()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreatingRestoresTheBackStack() {
        // Turning onboarding on puts the welcome screen first, and continuing stacks the login
        // form over it.
        BriaGraph.settings[ESetting.FeatureOnboarding] = true
        val controller = launch()
        assertNotNull(controller.get().findViewById(R.id.onboarding_welcome))
        controller.get().findViewById<View>(R.id.onboarding_continue)!!.performClick()
        assertNotNull(controller.get().findViewById(R.id.login_username))

        // After recreation the login form is still on top, and back returns to the welcome screen
        // instead of finishing the activity.
        controller.recreate()
        assertNotNull(controller.get().findViewById(R.id.login_username))
        controller.get().onBackPressedDispatcher.onBackPressed()
        assertNotNull(controller.get().findViewById(R.id.onboarding_welcome))
        assertFalse(controller.get().isFinishing)
    }

    @Test
    fun backWhileLoggedOutShutsDownButNotDuringACall() {
        // A call in progress keeps the app scope alive through back. Once the call list is
        // emptied, back on a fresh launch finishes the activity and cancels the scope.
        BriaGraph.sipStack.startCall("5551234")
        val activity = launch().get()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(BriaGraph.appScope.isActive)

        BriaGraph.sipStack.activeCalls.clear()
        val second = launch().get()
        second.onBackPressedDispatcher.onBackPressed()
        assertTrue(second.isFinishing)
        assertFalse(BriaGraph.appScope.isActive)
    }
}
