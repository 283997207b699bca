package com.lanvino.voip.ui.main.pin

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.voip.ui.login.coordinator.LoginCoordinatorPresenter

class PinEntryPresenter : AbstractPresenter() {
    /** True for the PIN in settings, which then counts as entered for this run. */
    fun checkPin(pin: String): Boolean {
        val right = pin == BriaGraph.settings.getStr(ESetting.Pin)
        if (right) BriaGraph.getUiStorage().save(LoginCoordinatorPresenter.PIN_ENTERED, true)
        return right
    }
}
