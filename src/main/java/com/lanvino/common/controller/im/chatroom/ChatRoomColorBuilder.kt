package com.lanvino.common.controller.im.chatroom

/** Gives each room name a steady avatar colour, light enough for dark text. */
object ChatRoomColorBuilder {
    private val PALETTE = intArrayOf(
        0xFF90CAF9.toInt(), 0xFFA5D6A7.toInt(), 0xFFFFCC80.toInt(), 0xFFCE93D8.toInt(),
        0xFF80DEEA.toInt(), 0xFFF48FB1.toInt(), 0xFFE6EE9C.toInt(), 0xFFBCAAA4.toInt()
    )

    fun getColorFromString(text: String): Int = PALETTE[Math.floorMod(text.hashCode(), PALETTE.size)]
}
