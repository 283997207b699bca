package com.lanvino.voip.ui.login.coordinator

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.voip.R

/**
 * Decides what the login side shows: main once an account exists (after the PIN, when one is set),
 * else the login screen or onboarding.
 */
class LoginCoordinatorPresenter : AbstractPresenter() {
    enum class LoginCoordinatorEvents : IPresenterEventTypeEnum {
        TRANSITION_TO_NEXT_SCREEN,
        DISPLAY_PROGRESS,
        PROMPT_FOR_CREDENTIALS,
        PROMPT_FOR_USAGE_MODE,
        REQUEST_VCCS_PROMPT,
        DISPLAY_NAME_DIALOG,
        TRIGGER_ONBOARDING,
        PIN_REQUIRED_DIALOG,
        SHOW_TOAST,
    }

    private val settings get() = BriaGraph.settings

    /** Logged in means an account exists. */
    val isLoggedIn: Boolean
        get() = BriaGraph.accounts.accounts.isNotEmpty()

    val isLoggedOut: Boolean
        get() = !isLoggedIn

    var isLoginInProgress = false
        private set

    val isOnboardingFeature: Boolean
        get() = settings.getBool(ESetting.FeatureOnboarding)

    private val isPinRequired: Boolean
        get() = !settings.getStr(ESetting.Pin).isNullOrEmpty() && BriaGraph.getUiStorage().restore(PIN_ENTERED) != true

    fun determineFlow() {
        when {
            isLoggedIn && isPinRequired -> fireEvent(LoginCoordinatorEvents.PIN_REQUIRED_DIALOG)
            isLoggedIn -> fireEvent(LoginCoordinatorEvents.TRANSITION_TO_NEXT_SCREEN)
            isLoginInProgress -> fireEvent(LoginCoordinatorEvents.DISPLAY_PROGRESS)
            isOnboardingFeature -> fireEvent(LoginCoordinatorEvents.TRIGGER_ONBOARDING, Bundle())
            else -> fireEvent(LoginCoordinatorEvents.PROMPT_FOR_CREDENTIALS)
        }
    }

    /** Adds the SIP account for these credentials, which logs in; an empty field is refused. */
    fun login(username: String, password: String, domain: String) {
        if (username.isBlank() || password.isEmpty() || domain.isBlank()) {
            fireEvent(LoginCoordinatorEvents.SHOW_TOAST, BriaGraph.application.getString(R.string.tLoginEmptyField))
            return
        }
        BriaGraph.accounts.addAccount(EAccountType.Sip, mapOf(
            EAccountSetting.AccountName to "${username.trim()}@${domain.trim()}",
            EAccountSetting.UserName to username.trim(),
            EAccountSetting.Password to password,
            EAccountSetting.Domain to domain.trim()))
        determineFlow()
    }

    fun handleProvisioningOptionsResponse(useProvisioning: Boolean) {}

    fun skipProvisioning() = determineFlow()

    /** Returns false for anything that is not a conference link. */
    fun tryToJoinConference(uri: Uri?, force: Boolean = false, nameConfirmed: Boolean = false): Boolean = false

    /** Returns true when the intent was acted on here. */
    fun handleIntent(intent: Intent): Boolean = false

    fun hasActiveCall() = BriaGraph.sipStack.activeCalls.isNotEmpty()

    fun shutDown() = BriaGraph.shutDown()

    companion object {
        /** UiStorage key: the PIN was entered in this run. */
        const val PIN_ENTERED = "pin_entered"
    }
}
