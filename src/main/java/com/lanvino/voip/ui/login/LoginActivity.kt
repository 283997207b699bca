package com.lanvino.voip.ui.login

import com.lanvino.common.uiframework.ScreenActivity
import com.lanvino.voip.ui.login.misc.ELoginScreenList

/** The launcher activity: hosts the login coordinator. */
class LoginActivity : ScreenActivity() {
    override val rootScreenEnum = ELoginScreenList.LOGIN_COORDINATOR
}
