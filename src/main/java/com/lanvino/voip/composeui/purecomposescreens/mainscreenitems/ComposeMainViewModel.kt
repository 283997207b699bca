package com.lanvino.voip.composeui.purecomposescreens.mainscreenitems

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Carries events from Compose screens to the screen that holds them. */
class ComposeMainViewModel : ViewModel() {
    sealed class JetpackComposeEventsForHolder {
        /** The Compose screen is done; the holder goes back. */
        class LeaveCompose : JetpackComposeEventsForHolder()
    }

    private val events = MutableSharedFlow<JetpackComposeEventsForHolder>(extraBufferCapacity = 16)
    val eventsForHolder: SharedFlow<JetpackComposeEventsForHolder> = events

    fun sendNewEventToHolder(event: JetpackComposeEventsForHolder) {
        events.tryEmit(event)
    }
}
