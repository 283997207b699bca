package com.lanvino.common.controller.im.util

/** The upper-case first letters of the first two words: "team chat" gives "TC". */
fun getInitials(name: String): String =
    name.split(' ', '_', '-').filter { it.isNotBlank() }.take(2).joinToString("") { it.first().uppercase() }
