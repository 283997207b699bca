package com.lanvino.voip.ui.login.coordinator

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
            settings.getBool(ESetting.FeatureProvisioning) && !settings.getBool(ESetting.ProvisioningAnswered) ->
                fireEvent(LoginCoordinatorEvents.PROMPT_FOR_USAGE_MODE)
            isOnboardingFeature -> fireEvent(LoginCoordinatorEvents.TRIGGER_ONBOARDING, Bundle())
            else -> fireEvent(LoginCoordinatorEvents.PROMPT_FOR_CREDENTIALS)
        }
    }

    /**
     * Adds the SIP account for these credentials, which logs in; an empty field is refused. With
     * provisioning in use, the provisioning document is fetched and processed first, and a refusal
     * logs nobody in.
     */
    fun login(username: String, password: String, domain: String) {
        if (username.isBlank() || password.isEmpty() || domain.isBlank()) {
            fireEvent(LoginCoordinatorEvents.SHOW_TOAST, BriaGraph.application.getString(R.string.tLoginEmptyField))
            return
        }
        if (!settings.getBool(ESetting.UseProvisioning)) {
            addAccount(username, password, domain)
            return
        }
        isLoginInProgress = true
        determineFlow()
        val request = ProvisioningRequest(settings.getStr(ESetting.ProvisioningServerUrl).orEmpty(), username.trim(), password, settings)
        BriaGraph.appScope.launch {
            val result = runCatching { request.execute() }
            withContext(Dispatchers.Main) {
                isLoginInProgress = false
                result.onSuccess {
                    settings[ESetting.ProvisioningUsername] = username.trim()
                    settings[ESetting.ProvisioningPassword] = password
                    addAccount(username, password, domain)
                }.onFailure {
                    Log.e("LoginCoordinatorPresenter", it.message, it)
                    fireEvent(LoginCoordinatorEvents.SHOW_TOAST, BriaGraph.application.getString(R.string.tProvisioningFailed))
                    determineFlow()
                }
            }
        }
    }

    private fun addAccount(username: String, password: String, domain: String) {
        BriaGraph.accounts.addAccount(EAccountType.Sip, mapOf(
            EAccountSetting.AccountName to "${username.trim()}@${domain.trim()}",
            EAccountSetting.UserName to username.trim(),
            EAccountSetting.Password to password,
            EAccountSetting.Domain to domain.trim()))
        determineFlow()
    }

    /** Stores the answer to the provisioning choice, which is then not asked again. */
    fun handleProvisioningOptionsResponse(useProvisioning: Boolean) {
        settings[ESetting.UseProvisioning] = useProvisioning
        settings[ESetting.ProvisioningAnswered] = true
    }

    fun skipProvisioning() = determineFlow()

    /**
     * Returns false for anything that is not a conference link. Otherwise asks to confirm while
     * another conference is in progress (unless forced), asks for a display name while the link
     * has none (unless confirmed), else joins.
     */
    fun tryToJoinConference(uri: Uri?, force: Boolean = false, nameConfirmed: Boolean = false): Boolean {
        val collaboration = BriaGraph.collaboration
        if (uri == null || !collaboration.isConferenceLink(uri)) {
            return false
        }
        val data = Bundle().apply { putParcelable("KEY_VCCS_INTENT_URI", uri) }
        val displayName = uri.getQueryParameter("displayname")
        when {
            collaboration.conferenceInProgress != null && !force -> fireEvent(LoginCoordinatorEvents.REQUEST_VCCS_PROMPT, data)
            displayName.isNullOrBlank() && !nameConfirmed -> fireEvent(LoginCoordinatorEvents.DISPLAY_NAME_DIALOG, data)
            else -> collaboration.join(uri, displayName.orEmpty())
        }
        return true
    }

    /** True for a conference link, which tryToJoinConference has taken. */
    fun handleIntent(intent: Intent): Boolean = BriaGraph.collaboration.isConferenceLink(intent.data)

    fun hasActiveCall() = BriaGraph.sipStack.activeCalls.isNotEmpty()

    fun shutDown() = BriaGraph.shutDown()

    companion object {
        /** UiStorage key: the PIN was entered in this run. */
        const val PIN_ENTERED = "pin_entered"
    }
}
