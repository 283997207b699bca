/*
 * Maps each screen reachable in the main activity to its screen class. MAIN_SCREEN is the
 * activity's root, and its home list opens BW_SETTINGS_SCREEN and JOIN_ROOM_SCREEN.
 * BW_ACCOUNT_CHOOSE_SCREEN and BW_RING_CHOOSE_SCREEN share BwChooseScreen, so the entry, not the
 * class, tells them apart. MainScreen's back stack keys on the entry, so it treats the two as
 * separate screens.
 */
package com.lanvino.voip.ui.main.misc

import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.ui.main.home.MainScreen
import com.lanvino.voip.ui.main.joinroom.JoinRoomScreen
import com.lanvino.voip.ui.main.pin.PinEntryScreen
import com.lanvino.voip.ui.main.settings.bw.BwAccountScreen
import com.lanvino.voip.ui.main.settings.bw.BwAlwaysScreen
import com.lanvino.voip.ui.main.settings.bw.BwBusyScreen
import com.lanvino.voip.ui.main.settings.bw.BwChooseScreen
import com.lanvino.voip.ui.main.settings.bw.BwNoAnswerScreen
import com.lanvino.voip.ui.main.settings.bw.BwSettingsScreen

enum class EMainScreenList(override val screenClass: Class<out AbstractScreen<*, *>>) : IScreenEnum {
    MAIN_SCREEN(MainScreen::class.java),
    PIN_ENTRY(PinEntryScreen::class.java),
    BW_SETTINGS_SCREEN(BwSettingsScreen::class.java),
    BW_ACCOUNT_SCREEN(BwAccountScreen::class.java),
    BW_ALWAYS_SCREEN(BwAlwaysScreen::class.java),
    BW_BUSY_SCREEN(BwBusyScreen::class.java),
    BW_NO_ANSWER_SCREEN(BwNoAnswerScreen::class.java),
    BW_ACCOUNT_CHOOSE_SCREEN(BwChooseScreen::class.java),
    BW_RING_CHOOSE_SCREEN(BwChooseScreen::class.java),
    JOIN_ROOM_SCREEN(JoinRoomScreen::class.java),
}
