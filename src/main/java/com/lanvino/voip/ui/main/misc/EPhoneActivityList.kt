/*
 * Pairs each of the login and main activities with its class.
 */
package com.lanvino.voip.ui.main.misc

import android.app.Activity
import com.lanvino.voip.ui.login.LoginActivity
import com.lanvino.voip.ui.main.MainActivity

enum class EPhoneActivityList(val activityClass: Class<out Activity>) {
    LOGIN(LoginActivity::class.java),
    MAIN(MainActivity::class.java),
}
