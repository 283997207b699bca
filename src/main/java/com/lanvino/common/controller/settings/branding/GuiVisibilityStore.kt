package com.lanvino.common.controller.settings.branding

import com.lanvino.common.controller.settings.gui.EGuiElement

/** The starting visibility of settings elements; an element not listed is visible. */
class GuiVisibilityStore {
    val guiVisibilities: Map<EGuiElement, EGuiVisibility> = HashMap()
}
