/*
 * Maps each login-side screen to the screen class it stands for. LoginActivity uses
 * LOGIN_COORDINATOR as its root, and the onboarding and login screens reach the other entries by
 * calling goTo on that coordinator's flow.
 */
package com.lanvino.voip.ui.login.misc

import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.ui.login.coordinator.LoginCoordinatorScreen
import com.lanvino.voip.ui.login.screens.AboutScreen
import com.lanvino.voip.ui.login.screens.LoginScreen
import com.lanvino.voip.ui.login.screens.OnboardingScreen

enum class ELoginScreenList(override val screenClass: Class<out AbstractScreen<*, *>>) : IScreenEnum {
    LOGIN_COORDINATOR(LoginCoordinatorScreen::class.java),
    LOGIN_SCREEN(LoginScreen::class.java),
    ONBOARDING_SCREEN(OnboardingScreen::class.java),
    LOGIN_ABOUT_SCREEN(AboutScreen::class.java),
}
