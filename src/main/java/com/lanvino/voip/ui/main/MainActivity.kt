package com.lanvino.voip.ui.main

import com.lanvino.common.uiframework.ScreenActivity
import com.lanvino.voip.ui.main.misc.EMainScreenList

/** Hosts the home list of the main screens. */
class MainActivity : ScreenActivity() {
    override val rootScreenEnum = EMainScreenList.MAIN_SCREEN
}
