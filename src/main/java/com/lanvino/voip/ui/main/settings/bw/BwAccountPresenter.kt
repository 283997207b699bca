/*
 * Gives the BroadWorks account screen the chosen account name, user name and password. Each read
 * and write is handed to a private BwSettingsPresenter created along with this presenter, so
 * values go through the same element mapping that the settings screen uses.
 */
package com.lanvino.voip.ui.main.settings.bw

import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.uiframework.presenters.AbstractPresenter

/** The BroadWorks account, user name and password, read and changed as the settings screen does. */
class BwAccountPresenter : AbstractPresenter() {
    private val settingsPresenter = BwSettingsPresenter()

    fun getBWAccountName() = settingsPresenter.getStringValue(EGuiElement.BWChooseAccount)

    fun getBWUsername() = settingsPresenter.getStringValue(EGuiElement.BWUsername)

    fun setBWUsername(value: String) = settingsPresenter.updateStringValue(EGuiElement.BWUsername, value)

    fun getBWPassword() = settingsPresenter.getStringValue(EGuiElement.BWPassword)

    fun setBWPassword(value: String) = settingsPresenter.updateStringValue(EGuiElement.BWPassword, value)
}
