package com.lanvino.voip.ui.main.misc

import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.ui.main.home.MainScreen
import com.lanvino.voip.ui.main.pin.PinEntryScreen

enum class EMainScreenList(override val screenClass: Class<out AbstractScreen<*, *>>) : IScreenEnum {
    MAIN_SCREEN(MainScreen::class.java),
    PIN_ENTRY(PinEntryScreen::class.java),
}
