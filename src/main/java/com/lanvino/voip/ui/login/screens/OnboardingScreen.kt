/*
 * Shows the welcome text, passed through LocalString.getBrandedString, and opens the login screen
 * when continue is tapped. It names LoginCoordinatorPresenter as its presenter but calls nothing
 * on it.
 */
package com.lanvino.voip.ui.login.screens

import android.os.Bundle
import android.view.LayoutInflater
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.ICoordinator
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R
import com.lanvino.voip.databinding.OnboardingScreenBinding
import com.lanvino.voip.ui.login.coordinator.LoginCoordinatorPresenter
import com.lanvino.voip.ui.login.misc.ELoginScreenList

/** A welcome line and the way on to the login screen. */
class OnboardingScreen : AbstractScreen<LoginCoordinatorPresenter, OnboardingScreenBinding>() {
    override fun getPresenterClass() = LoginCoordinatorPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = OnboardingScreenBinding.inflate(inflater)

    override fun getTitle() = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.onboardingWelcome.text = LocalString.getBrandedString(activity, getString(R.string.tOnboardingWelcome))
        // Navigation goes through the activity's root screen, which must implement ICoordinator,
        // or the cast throws.
        binding.onboardingContinue.onClick { (activity.rootScreen as ICoordinator).flow().goTo(ELoginScreenList.LOGIN_SCREEN) }
    }
}
