/*
 * Connects the join-room screen to its view models. Search callbacks route the field's changes
 * into ComposeJoinRoomViewModel. Three padding and radius specs share one tween duration. Screen
 * events are forwarded into ComposeMainViewModel's flow for the holder. roomItemsContent wraps the
 * room list in new state and applies JoinRoomListContent to the lazy list.
 */
package com.lanvino.voip.composeui.purecomposescreens.messagingscreen.rooms.joinroom

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lanvino.voip.R
import com.lanvino.voip.composeui.purecomposescreens.mainscreenitems.ComposeMainViewModel
import com.lanvino.voip.composeui.purecomposescreens.messagingscreen.rooms.joinroom.ComposeJoinRoomViewModel.RoomItem
import com.lanvino.voip.composeui.theme.ComposeApplicationTheme
import kotlinx.coroutines.flow.FlowCollector

/** Adds the room rows and the instructions item through JoinRoomListContent. */
fun LazyListScope.roomItemsContent(
    rooms: List<RoomItem>,
    viewModel: ComposeJoinRoomViewModel,
    iconSize: Dp,
    lazyColumnState: LazyListState,
    expandedRoom: MutableState<RoomItem>
) = JoinRoomListContent(mutableStateOf(rooms), viewModel, iconSize, expandedRoom, lazyColumnState).invoke(this)

/**
 * Each change goes to updateFilter, which also picks the first matching room as the next scroll
 * target.
 */
fun filterChanged(model: ComposeJoinRoomViewModel): (TextFieldValue) -> Unit = { model.updateFilter(it) }

/**
 * An empty filter matches every room, since every name contains "". The search field then
 * collapses.
 */
fun filterCleared(model: ComposeJoinRoomViewModel): () -> Unit = {
    model.updateFilter(TextFieldValue(""))
    model.setSearchExpanded(false)
}

/**
 * All three specs use the same duration, so padding and corner radius change in step.
 */
fun animatedVerticalPadding(): FiniteAnimationSpec<Dp> = tween(ANIMATION_DURATION)

fun animatedHorizontalPadding(): FiniteAnimationSpec<Dp> = tween(ANIMATION_DURATION)

fun animatedInfoboxRadius(): FiniteAnimationSpec<Dp> = tween(ANIMATION_DURATION)

/** The last item of the list: how to find a room that is not listed. */
@Composable
fun SearchForNewRoomInstructions() {
    // Caption style, matching the list's trailing text role, with 16 dp padding all round.
    Text(
        text = stringResource(id = R.string.tSearchForNewRoomInstructions),
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        color = ComposeApplicationTheme.colors.onBackground,
        style = ComposeApplicationTheme.typography.caption
    )
}

/** Hands each event of the join-room screen on to the holder. */
class ComposeJoinRoomEventCollector(private val mainViewModel: ComposeMainViewModel) :
    FlowCollector<ComposeMainViewModel.JetpackComposeEventsForHolder> {
    /**
     * Never suspends: sendNewEventToHolder calls tryEmit and ignores its result. An event that
     * cannot fit the 16-slot buffer is dropped rather than waited on.
     */
    override suspend fun emit(value: ComposeMainViewModel.JetpackComposeEventsForHolder) = mainViewModel.sendNewEventToHolder(value)
}
