package com.lanvino.common.controller.settings

interface ISettings<E : Enum<E>> : ISettingsReader<E> {
    /** Stores a String, Boolean, Int or List value. */
    operator fun set(setting: E, value: Any)
}
