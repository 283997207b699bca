/*
 * Hosts the Compose join-room UI in the main screen's container, with a Search button that expands
 * search and a Join button that is enabled only while rooms are selected. onCreate starts a
 * coroutine that collects ComposeMainViewModel's holder events and calls goBack on the root
 * coordinator when LeaveCompose arrives. onDestroy cancels that coroutine.
 */
package com.lanvino.voip.ui.main.joinroom

import android.os.Bundle
import android.view.LayoutInflater
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.ICoordinator
import com.lanvino.voip.R
import com.lanvino.voip.composeui.purecomposescreens.mainscreenitems.ComposeMainViewModel
import com.lanvino.voip.composeui.purecomposescreens.messagingscreen.rooms.joinroom.ComposeJoinRoomScreen
import com.lanvino.voip.composeui.purecomposescreens.messagingscreen.rooms.joinroom.ComposeJoinRoomViewModel
import com.lanvino.voip.databinding.JoinRoomLayoutBinding
import com.lanvino.voip.ui.main.home.MainPresenter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds the Compose join-room screen with Search and Join actions; LeaveCompose from the screen
 * goes back to the home list.
 */
class JoinRoomScreen : AbstractScreen<MainPresenter, JoinRoomLayoutBinding>() {
    private var holderEvents: Job? = null

    override fun getPresenterClass() = MainPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = JoinRoomLayoutBinding.inflate(inflater)

    override fun getTitle() = getString(R.string.tHomeJoinRoom)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the view model to the activity gives this holder and ComposeJoinRoomScreen the
        // same instance, so events the Compose code emits reach the collector below.
        val mainViewModel = ViewModelProvider(activity)[ComposeMainViewModel::class.java]
        // The job is kept because the activity's lifecycleScope outlives this screen; without
        // cancelling it, LeaveCompose could still trigger goBack after the screen is gone.
        holderEvents = activity.lifecycleScope.launch {
            mainViewModel.eventsForHolder.collect {
                if (it is ComposeMainViewModel.JetpackComposeEventsForHolder.LeaveCompose) {
                    (activity.rootScreen as ICoordinator).flow().goBack()
                }
            }
        }
        binding.joinRoomCompose.setContent {
            MaterialTheme {
                // The activity is also the owner here, so the buttons and ComposeJoinRoomScreen
                // act on one ComposeJoinRoomViewModel, and the selection lasts as long as the
                // activity.
                val model: ComposeJoinRoomViewModel = viewModel(activity)
                Column {
                    Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = { model.setSearchExpanded(true) }) { Text(stringResource(id = R.string.tSearch)) }
                        Button(enabled = model.selectedRoomsToJoin.isNotEmpty(), onClick = { model.joinSelectedRooms() }) {
                            Text(stringResource(id = R.string.tJoin))
                        }
                    }
                    // weight(1f) gives the room list all of the height left below the button row.
                    Box(Modifier.weight(1f)) {
                        ComposeJoinRoomScreen(iconSize = 24.dp, model = model, mainViewModel = mainViewModel)
                    }
                }
            }
        }
    }

    override fun onDestroy(isFinishing: Boolean) {
        // Cancelling before the superclass teardown stops any further goBack from this collector.
        holderEvents?.cancel()
        super.onDestroy(isFinishing)
    }
}
