/*
 * Collects user name, password and domain and passes them untrimmed to
 * LoginCoordinatorPresenter.login, which does the trimming and the empty-field check. The screen
 * subscribes to the presenter in onCreate and unsubscribes in onDestroy. Each event it receives
 * only re-reads isLoginInProgress, showing the progress view and disabling the button while a
 * login runs. The About link opens its screen through the activity's root coordinator.
 */
package com.lanvino.voip.ui.login.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.ICoordinator
import com.lanvino.voip.R
import com.lanvino.voip.databinding.LoginScreenBinding
import com.lanvino.voip.ui.login.coordinator.LoginCoordinatorPresenter
import com.lanvino.voip.ui.login.misc.ELoginScreenList

/** User name, password and domain; logging in adds the SIP account. */
class LoginScreen : AbstractScreen<LoginCoordinatorPresenter, LoginScreenBinding>() {
    override fun getPresenterClass() = LoginCoordinatorPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = LoginScreenBinding.inflate(inflater)

    override fun getTitle() = getString(R.string.tLogin)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.subscribe(this)
        // Runs once before any event arrives, so a login already in progress when the screen is
        // created shows at once.
        showProgress()
        binding.loginButton.onClick {
            presenter.login(binding.loginUsername.text.toString(), binding.loginPassword.text.toString(),
                binding.loginDomain.text.toString())
        }
        binding.loginAbout.onClick { (activity.rootScreen as ICoordinator).flow().goTo(ELoginScreenList.LOGIN_ABOUT_SCREEN) }
    }

    /**
     * Events of every type, including toasts, lead to the same refresh, and the event itself is
     * not inspected.
     */
    override fun onPresenterEvent(event: PresenterEvent) = showProgress()

    override fun onDestroy(isFinishing: Boolean) {
        // Unsubscribing before the superclass teardown means presenter events fired later no
        // longer reach this screen's views.
        presenter.unsubscribe(this)
        super.onDestroy(isFinishing)
    }

    private fun showProgress() {
        binding.loginProgress.visibility = if (presenter.isLoginInProgress) View.VISIBLE else View.GONE
        binding.loginButton.isEnabled = !presenter.isLoginInProgress
    }
}
