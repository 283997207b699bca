package com.lanvino.common.controller.settings.branding

/**
 * A value given as text, read as the type named. isValid is false when the text is not of that
 * type.
 */
class Variant(val type: EVariantType, text: String?) {
    enum class EVariantType { eBoolean }

    private val boolean: Boolean? = when (text?.trim()?.lowercase()) {
        "true", "1" -> true
        "false", "0" -> false
        else -> null
    }

    val isValid: Boolean
        get() = boolean != null

    fun getBoolean(): Boolean = boolean ?: false
}
