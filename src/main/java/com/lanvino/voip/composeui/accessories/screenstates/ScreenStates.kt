/*
 * Composables shown instead of a screen's content when there is nothing to list. There is a
 * centred message and its no-result form.
 */
package com.lanvino.voip.composeui.accessories.screenstates

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanvino.voip.R
import com.lanvino.voip.composeui.theme.ComposeApplicationTheme

/** A centred message in place of a screen's content. */
@Composable
fun InfoScreen(text: String) {
    // fillMaxWidth gives TextAlign.Center the whole width to centre in, and 24 dp of padding keeps
    // the text off the edges.
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        color = ComposeApplicationTheme.colors.onBackground,
        textAlign = TextAlign.Center,
        style = ComposeApplicationTheme.typography.body1
    )
}

/** Shown when a search matches nothing. */
@Composable
fun NoResultScreen() = InfoScreen(text = stringResource(id = R.string.tNoResult))
