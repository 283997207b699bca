package com.lanvino.common.controller.settings.gui

/** One element of a settings screen. */
interface IGuiElement {
    /** The element's title, a string resource. */
    val title: Int
}
