package com.lanvino.voip.composeui.purecomposescreens.messagingscreen.rooms.joinroom

import android.text.format.DateUtils
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanvino.common.modules.BriaGraph
import com.lanvino.voip.composeui.purecomposescreens.mainscreenitems.ComposeMainViewModel.JetpackComposeEventsForHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The rooms that the active (enabled) accounts can join on the chat server, the search filter,
 * the selection to join, and the events for the holder.
 */
class ComposeJoinRoomViewModel : ViewModel() {
    data class RoomItem(val roomName: String, val description: String, val topic: String, val createdText: String)

    private val activeAccounts get() = BriaGraph.accounts.accounts.filter { it.isEnabled }.map { it.identifier }

    private val mHasActiveAccounts = MutableStateFlow(activeAccounts.isNotEmpty())
    val hasActiveAccounts: StateFlow<Boolean> = mHasActiveAccounts

    private val mData = MutableStateFlow<List<RoomItem>>(emptyList())
    val dataStateFlow: StateFlow<List<RoomItem>> = mData

    /** Which account each listed room belongs to. */
    private var roomAccounts = mapOf<String, String>()
    private val searchExpanded = MutableStateFlow(false)
    private val refreshing = mutableStateOf(false)
    private val showRoomListEmpty = MutableStateFlow(false)
    private var emptyCountDown: Job? = null
    private var pendingScrollTo: RoomItem? = null

    var filterRooms by mutableStateOf(TextFieldValue(""))
        private set

    val selectedRoomsToJoin = mutableStateListOf<RoomItem>()

    private val holderEvents = MutableSharedFlow<JetpackComposeEventsForHolder>(extraBufferCapacity = 16)
    val composeHolderEventsFlow: SharedFlow<JetpackComposeEventsForHolder> = holderEvents

    /** Loads the rooms again; in the background (pull to refresh) the refresh indicator shows. */
    fun refreshRoomsData(inBackground: Boolean = true) {
        refreshing.value = inBackground
        viewModelScope.launch {
            val accounts = activeAccounts
            val rooms = withContext(Dispatchers.IO) {
                accounts.flatMap { account -> BriaGraph.chatServer.rooms(account).map { account to it } }
            }
            roomAccounts = rooms.associate { it.second.name to it.first }
            mHasActiveAccounts.value = accounts.isNotEmpty()
            // One row per name, the key of a row and of roomAccounts, even where two accounts list a room.
            mData.value = rooms.distinctBy { it.second.name }.map { (_, room) ->
                RoomItem(room.name, room.description, room.topic, DateUtils.getRelativeTimeSpanString(room.createdMillis).toString())
            }
            refreshing.value = false
        }
    }

    fun isRefreshing(): State<Boolean> = refreshing

    fun isSearchExpanded(): StateFlow<Boolean> = searchExpanded

    fun setSearchExpanded(expanded: Boolean) {
        searchExpanded.value = expanded
    }

    /** Sets the filter; the list then scrolls to the first room that matches. */
    fun updateFilter(value: TextFieldValue) {
        filterRooms = value
        pendingScrollTo = mData.value.firstOrNull { it.roomName.contains(value.text, ignoreCase = true) }
    }

    /** Scrolls to the room when it is the first match of a new filter and the list is at rest. */
    fun scrollToRoom(state: LazyListState, room: RoomItem) {
        if (room != pendingScrollTo || state.isScrollInProgress) return
        pendingScrollTo = null
        val index = mData.value.filter { it.roomName.contains(filterRooms.text, ignoreCase = true) }.indexOf(room)
        // Posted, not run at once: rows call this while they compose, and a scroll measures the list.
        viewModelScope.launch(Dispatchers.Main) { state.scrollToItem(index) }
    }

    fun toggleRoomSelection(room: RoomItem) {
        if (!selectedRoomsToJoin.removeAll { it.roomName == room.roomName }) selectedRoomsToJoin.add(room)
    }

    /** After EMPTY_LIST_DELAY_MILLIS with no rooms, the empty-list text replaces the spinner. */
    fun startCountDownRoomListEmpty() {
        if (emptyCountDown != null) return
        emptyCountDown = viewModelScope.launch {
            delay(EMPTY_LIST_DELAY_MILLIS)
            showRoomListEmpty.value = true
        }
    }

    fun shouldShowMessageRoomEmpty(): StateFlow<Boolean> = showRoomListEmpty

    /** Joins the selected rooms on the chat server, then asks the holder to leave. */
    fun joinSelectedRooms() {
        selectedRoomsToJoin.forEach { room -> roomAccounts[room.roomName]?.let { BriaGraph.chatServer.join(it, room.roomName) } }
        selectedRoomsToJoin.clear()
        holderEvents.tryEmit(JetpackComposeEventsForHolder.LeaveCompose())
    }

    companion object {
        const val EMPTY_LIST_DELAY_MILLIS = 3000L
    }
}
