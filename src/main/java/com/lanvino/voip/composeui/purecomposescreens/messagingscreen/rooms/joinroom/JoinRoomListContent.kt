/*
 * Builds the join-room list as a lambda over LazyListScope: it emits one keyed row per room whose
 * name contains the view model's filter text, then a trailing item with search instructions. Each
 * row reads selection from the view model and expansion from a shared MutableState, and passes
 * these with callbacks into Room. Per-row filter expansion lives in remembered state owned by that
 * row.
 */
package com.lanvino.voip.composeui.purecomposescreens.messagingscreen.rooms.joinroom

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import com.lanvino.voip.composeui.purecomposescreens.messagingscreen.rooms.joinroom.ComposeJoinRoomViewModel.RoomItem

/**
 * Used as the content block of a lazy list, since it is a function from LazyListScope to Unit; the
 * list and expanded room come in as State, so reads inside rows follow their changes.
 */
class JoinRoomListContent(
    private val listOfItems: State<List<RoomItem>>,
    private val viewModel: ComposeJoinRoomViewModel,
    private val iconSize: Dp,
    private val expandedRoomState: MutableState<RoomItem>,
    private val lazyColumnState: LazyListState
) : (LazyListScope) -> Unit {

    override fun invoke(innerScope: LazyListScope) {
        // Matching ignores case, so a filter of "dev" keeps a room named "DevOps"; the filter text
        // is read again inside each row for display.
        listOfItems.value
            .filter { item -> item.roomName.contains(viewModel.filterRooms.text, true) }
            .forEach { item ->
                innerScope.item(key = item.roomName) {
                    // Kept per room, as rows are keyed by name, so each room's filter-expanded
                    // flag survives recomposition and a changed filter, and is never shared
                    // between rows.
                    val filterExpandedState = remember { mutableStateOf(false) }
                    // Selection is matched by room name, not by item equality, so a selected entry
                    // with other differing fields still marks this row.
                    val isSelected = viewModel.selectedRoomsToJoin.map { room -> room.roomName }.contains(item.roomName)
                    val filter = viewModel.filterRooms.text
                    val filterExpanded by filterExpandedState
                    // One shared expanded room decides which row shows expanded; setting it from
                    // any row moves expansion there and collapses the previous one.
                    val isExpanded = item == expandedRoomState.value
                    val scrollToRoomUseCase: () -> Unit = { viewModel.scrollToRoom(lazyColumnState, item) }
                    // Remembered so the same callback instance is passed on every recomposition,
                    // unlike the scroll and selection callbacks, which are rebuilt each time.
                    val toggleFilterExpandedUseCase = remember {
                        { expanded: Boolean -> filterExpandedState.value = expanded }
                    }
                    val toggleRoomSelectionUseCase: (RoomItem) -> Unit = { room -> viewModel.toggleRoomSelection(room) }
                    val setExpandedRoomUseCase = remember {
                        { room: RoomItem -> expandedRoomState.value = room }
                    }
                    Room(
                        item,
                        filter,
                        isSelected,
                        filterExpanded,
                        iconSize,
                        scrollToRoomUseCase,
                        toggleFilterExpandedUseCase,
                        isExpanded,
                        toggleRoomSelectionUseCase,
                        setExpandedRoomUseCase
                    )
                }
            }

        // Added after every room row and without a key, so the instructions stay last even when
        // the filter matches no room.
        innerScope.item {
            SearchForNewRoomInstructions()
        }
    }
}
