package com.lanvino.common.uiframework.screens

/** One screen of the app; each entry names its screen class. */
interface IScreenEnum {
    val screenClass: Class<out AbstractScreen<*, *>>
}
