package com.lanvino.voip.composeui.theme

import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable

/** The app's colours and type for Compose screens, taken from the MaterialTheme they run in. */
object ComposeApplicationTheme {
    val colors: Colors
        @Composable get() = MaterialTheme.colors

    val typography: Typography
        @Composable get() = MaterialTheme.typography
}
