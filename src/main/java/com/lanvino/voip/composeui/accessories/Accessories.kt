/*
 * Shared Compose building blocks: an expandable card, a search field with a clear mark,
 * highlighting of search matches, and the soft keyboard's visibility as state. The card and the
 * field hold no state of their own. Callers own expandCard and the field value, and change them in
 * the callbacks. keyboardAsState keeps its State across recompositions with remember and updates
 * it from a layout listener on the current view.
 */
package com.lanvino.voip.composeui.accessories

import android.view.ViewTreeObserver
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandIn
import androidx.compose.animation.expandVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.lanvino.voip.R
import com.lanvino.voip.composeui.theme.ComposeApplicationTheme

/**
 * A card that always shows its collapsed content and, while expandCard holds, the expanded content
 * below it. A tap calls onClickCallback; the expand mark calls setExpandedItem.
 */
@Composable
fun CardWithAnimation(
    animateThis: Boolean,
    animationDuration: Int,
    iconSize: Dp,
    expandCard: Boolean,
    disableWidthAnimation: Boolean,
    unExpandedItem: @Composable () -> Unit,
    expandedItem: @Composable () -> Unit,
    setExpandedItem: () -> Unit,
    onClickCallback: () -> Unit
) {
    // With animateThis false, snap() makes size changes jump at once instead of tweening over
    // animationDuration.
    Column(
        Modifier.fillMaxWidth()
            .animateContentSize(if (animateThis) tween(animationDuration) else snap())
            .clickable(onClick = onClickCallback)
    ) {
        // The expand mark sits in its own clickable, which takes its taps. A tap on the mark calls
        // setExpandedItem, and a tap elsewhere on the card calls onClickCallback.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the collapsed content all the row width the mark leaves.
            Box(Modifier.weight(1f)) { unExpandedItem() }
            // Points up while expanded and down while collapsed.
            Text(
                text = if (expandCard) "\u25B4" else "\u25BE",
                modifier = Modifier.size(iconSize).clickable(onClick = setExpandedItem)
                    .semantics { contentDescription = "Expand" },
                color = ComposeApplicationTheme.colors.onBackground
            )
        }
        // Only the enter animation is chosen here. expandVertically grows the height alone, while
        // expandIn grows width and height together. The exit uses the default.
        AnimatedVisibility(
            visible = expandCard,
            enter = if (disableWidthAnimation) expandVertically(tween(animationDuration)) else expandIn(tween(animationDuration))
        ) {
            expandedItem()
        }
    }
}

/** The search field, with a clear mark that calls onCancel. */
@Composable
fun SearchTextField(
    iconSize: Dp,
    searchText: TextFieldValue,
    onValueChanged: (TextFieldValue) -> Unit,
    onCancel: () -> Unit
) {
    // The caller's onValueChanged must store the new value and pass it back as searchText, or
    // typing will not show.
    TextField(
        value = searchText,
        onValueChange = onValueChanged,
        modifier = Modifier.fillMaxWidth().testTag("SearchTextField"),
        placeholder = { Text(stringResource(id = R.string.tSearch)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        trailingIcon = {
            Text(
                text = "\u2715",
                modifier = Modifier.size(iconSize).clickable(onClick = onCancel)
                    .semantics { contentDescription = "Clear search" }
            )
        }
    )
}

/** The text with every case-insensitive match of searched in bold and the primary colour. */
@Composable
fun annotateText(text: String, searched: String): AnnotatedString {
    // Built at each composition so the highlight follows the current theme colour.
    val highlight = SpanStyle(fontWeight = FontWeight.Bold, color = ComposeApplicationTheme.colors.primary)
    return buildAnnotatedString {
        append(text)
        // An empty query would match at every index, so it returns the plain text.
        if (searched.isEmpty()) return@buildAnnotatedString
        var start = text.indexOf(searched, ignoreCase = true)
        while (start >= 0) {
            addStyle(highlight, start, start + searched.length)
            // The search resumes after the end of each match, so matches never overlap. For
            // example, "Alpha alp" with "al" styles 0..2 and 6..8.
            start = text.indexOf(searched, start + searched.length, ignoreCase = true)
        }
    }
}

enum class KeyboardState { Opened, Closed }

/** Whether the soft keyboard is shown, updated on each layout of the window. */
@Composable
fun keyboardAsState(): State<KeyboardState> {
    val view = LocalView.current
    // Starts as Closed and holds that until the first layout after the listener is added.
    val state = remember { mutableStateOf(KeyboardState.Closed) }
    // Keyed on view, so a new view drops the old listener and adds one to the new view.
    DisposableEffect(view) {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            // Missing root insets count as closed.
            val imeShown = ViewCompat.getRootWindowInsets(view)?.isVisible(WindowInsetsCompat.Type.ime()) == true
            state.value = if (imeShown) KeyboardState.Opened else KeyboardState.Closed
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // Removes the listener when the composable leaves, so the view no longer holds it.
        onDispose { view.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
    }
    return state
}
