/*
 * Renders a screen for browsing and joining chat rooms. Data comes from ComposeJoinRoomViewModel
 * as state flows. ComposeJoinRoomScreen starts a foreground load on entry, then shows one of three
 * things: a no-account notice, a spinner or empty-list message, or a searchable, pull-to-refresh
 * list whose body comes from roomItemsContent. Room wraps RoomItemUnExpanded (avatar, name,
 * creation text) and RoomItemsExpanded (description and topic) in CardWithAnimation. Selection,
 * expansion and the recompose flag arrive as parameters and leave through callbacks, so these
 * composables hold almost no state of their own. Back presses and view-model events are passed on
 * to ComposeMainViewModel.
 */
package com.lanvino.voip.composeui.purecomposescreens.messagingscreen.rooms.joinroom

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanvino.common.controller.im.chatroom.ChatRoomColorBuilder
import com.lanvino.common.controller.im.util.getInitials
import com.lanvino.voip.R
import com.lanvino.voip.composeui.accessories.CardWithAnimation
import com.lanvino.voip.composeui.accessories.SearchTextField
import com.lanvino.voip.composeui.accessories.annotateText
import com.lanvino.voip.composeui.accessories.keyboardAsState
import com.lanvino.voip.composeui.accessories.KeyboardState
import com.lanvino.voip.composeui.accessories.screenstates.InfoScreen
import com.lanvino.voip.composeui.accessories.screenstates.NoResultScreen
import com.lanvino.voip.composeui.purecomposescreens.mainscreenitems.ComposeMainViewModel
import com.lanvino.voip.composeui.purecomposescreens.messagingscreen.rooms.joinroom.ComposeJoinRoomViewModel.RoomItem
import com.lanvino.voip.composeui.theme.ComposeApplicationTheme
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState

/**
 * Passed as animationDuration to the CardWithAnimation of every Room.
 */
const val ANIMATION_DURATION = 450

@Composable
fun ComposeJoinRoomScreen(
    iconSize: Dp,
    model: ComposeJoinRoomViewModel = viewModel(LocalContext.current as ComponentActivity),
    mainViewModel: ComposeMainViewModel
) {
    // Keyed on Unit, so the load runs each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // inBackground = false is used only for this initial load; pull-to-refresh below calls
        // refreshRoomsData with its default argument.
        model.refreshRoomsData(inBackground = false)
    }

    val lazyColumnState = rememberLazyListState()
    val hasActiveAccounts by model.hasActiveAccounts.collectAsState()
    val rooms by model.dataStateFlow.collectAsState()

    // Together with the filter text, this decides whether the search field is visible.
    val isSearchExpanded by model.isSearchExpanded().collectAsState()
    val keyboardState by keyboardAsState()

    // Back is intercepted whenever this screen is composed. If the keyboard is closed, back
    // collapses search and asks the holder to leave Compose. If it is open, back only collapses
    // search. Any other keyboard state makes the press do nothing.
    BackHandler {
        when (keyboardState) {
            KeyboardState.Closed -> {
                model.setSearchExpanded(false)
                mainViewModel.sendNewEventToHolder(ComposeMainViewModel.JetpackComposeEventsForHolder.LeaveCompose())
            }
            KeyboardState.Opened -> {
                model.setSearchExpanded(false)
            }
            else -> {
            }
        }
    }

    // The collector runs for as long as the screen is composed and restarts only if the view model
    // hands out a different flow instance; each event goes to ComposeJoinRoomEventCollector, which
    // is built around mainViewModel.
    LaunchedEffect(model.composeHolderEventsFlow) {
        model.composeHolderEventsFlow.collect(ComposeJoinRoomEventCollector(mainViewModel))
    }
    // Remembered across recompositions and shared with roomItemsContent. It starts as a RoomItem
    // built from four empty strings.
    val expandedRoom: MutableState<RoomItem> =
        remember { mutableStateOf(RoomItem("", "", "", "")) }

    //pull to refresh
    val refreshing = model.isRefreshing()

    //rooms initial empty
    val alignment = if (rooms.isEmpty()) Alignment.Center else Alignment.TopCenter
    // When rooms is empty, the notice, spinner or message is centred; otherwise the search field
    // and list start at the top.
    Box(
        Modifier.fillMaxSize().background(ComposeApplicationTheme.colors.background),
        contentAlignment = alignment
    ) {
        // The account check comes first, so with no active account the notice shows even if rooms
        // were loaded.
        if (!hasActiveAccounts)
            InfoScreen(
                text = stringResource(id = R.string.tNoActiveAccount)
            )
        else if (rooms.isEmpty()) {
            // This call is made during composition, on every recomposition while the list is
            // empty. The spinner stays until shouldShowMessageRoomEmpty emits true; then the
            // empty-list text replaces it.
            model.startCountDownRoomListEmpty()
            if (model.shouldShowMessageRoomEmpty().collectAsState().value)
                Text(
                    text = stringResource(id = R.string.tEmptyRoomList),
                    color = ComposeApplicationTheme.colors.onBackground,
                    style = ComposeApplicationTheme.typography.caption
                )
            else
                CircularProgressIndicator()

        } else
            Column() {

                // The field stays visible while any filter text remains, even after back collapses
                // search, because either condition keeps it open.
                AnimatedVisibility(visible = model.filterRooms.text.isNotEmpty() || isSearchExpanded) {
                    SearchTextField(
                        iconSize = iconSize,
                        searchText = model.filterRooms,
                        onValueChanged = filterChanged(model),
                        onCancel = filterCleared(model)
                    )
                }
                // The refresh indicator's state is built from the model's refreshing value read
                // here, so a change in that value recomposes this block.
                val swipeRefreshState = rememberSwipeRefreshState(refreshing.value)
                SwipeRefresh(
                    state = swipeRefreshState,
                    onRefresh = { model.refreshRoomsData() },
                    modifier = Modifier.background(ComposeApplicationTheme.colors.background)
                ) {
                    // Name matching is case-insensitive. For example, filter "coll" matches a room
                    // named "Collaboration". The list is drawn only if at least one name matches;
                    // otherwise the fallback below is shown.
                    if (rooms.any {
                            it.roomName.contains(model.filterRooms.text, ignoreCase = true)
                        }) {
                        LazyColumn(
                            modifier = Modifier.background(ComposeApplicationTheme.colors.background),
                            state = lazyColumnState
                        ) {
                            // rooms is passed unfiltered along with the live filter text, through
                            // the model, and the shared scroll and expanded-room state.
                            roomItemsContent(
                                rooms,
                                model,
                                iconSize,
                                lazyColumnState,
                                expandedRoom
                            )
                        }
                    } else {
                        // Text is typed but nothing matches, so NoResultScreen is shown; the plain
                        // error text covers the branch with no filter text.
                        if (model.filterRooms.text.isEmpty())
                            Text("Error!")
                        else
                            NoResultScreen()
                    }
                }
            }
    }
}


/**
 * Renders one room as an animated card. It reports taps and expansion through the callbacks rather
 * than changing any state itself.
 */
@Composable
fun Room(
    room: RoomItem,
    searchedValue: String,
    selected: Boolean,
    recompose: Boolean,
    iconSize: Dp,
    scrollStoppedInvokeDataFetch: () -> Unit,
    recomposeRoomFresh: (Boolean) -> Unit,
    expandCard: Boolean,
    selectOrUnselectRoom: (room: RoomItem) -> Unit,
    setExpandedRoom: (RoomItem) -> Unit,
) {
    // Tapping the card flips the recompose flag it was given and toggles the room's selection;
    // setExpandedItem reports this room as the expanded one.
    CardWithAnimation(
        animateThis = true,
        animationDuration = ANIMATION_DURATION,
        iconSize = iconSize,
        expandCard = expandCard,
        disableWidthAnimation = true,
        unExpandedItem = {
            RoomItemUnExpanded(room, iconSize, searchedValue, selected, expandCard, selectOrUnselectRoom, recomposeRoomFresh)
        },
        expandedItem = {
            /**
             * expanded room
             */
            RoomItemsExpanded(room)
        },
        setExpandedItem = { setExpandedRoom(room) },
        onClickCallback = {
            recomposeRoomFresh(!recompose)
            selectOrUnselectRoom(room)
        }
    )
    // Invoked on every composition of Room, after the card is laid out, so the callback runs once
    // per recomposition of each visible row.
    scrollStoppedInvokeDataFetch()
}


/**
 * Draws the collapsed row: a 48 dp avatar box and two text lines. Padding and corner radius
 * animate with the expanded flag.
 */
@Composable
fun RoomItemUnExpanded(
    room: RoomItem,
    iconSize: Dp,
    searchedValue: String,
    selected: Boolean,
    expanded: Boolean,
    selectOrUnselectRoom: (room: RoomItem) -> Unit,
    recomposeRoomFresh: (Boolean) -> Unit
) {
    // Remembered once, so later changes to expanded do not rebuild it. The initial and target
    // states are opposite, so the transition is already running on first composition.
    val state = remember {
        MutableTransitionState(expanded).apply {
            targetState = !expanded
        }
    }
    val transition = updateTransition(targetState = state, label = "")
    val verticalPadding by transition.animateDp(
        transitionSpec = { animatedVerticalPadding() }, label = ""
    ) {
        // The target lambdas below read the expanded parameter, not the transition's state
        // argument. Expanded gives vertical 8 dp, horizontal 8 dp and radius 7 dp; collapsed gives
        // 0 dp, 16 dp and 3 dp.
        if (expanded) 8.dp else 0.dp
    }
    val horizontalPadding by transition.animateDp(
        transitionSpec = { animatedHorizontalPadding() }, label = ""
    ) {
        if (expanded) 8.dp else 16.dp
    }
    val infoboxRadius by transition.animateDp(
        transitionSpec = { animatedInfoboxRadius() }, label = ""
    ) {
        if (expanded) 7.dp else 3.dp
    }
    Column() {
        Row(
            modifier = Modifier.padding(
                horizontal = horizontalPadding,
                vertical = verticalPadding
            )
        ) {
            // A selected room always uses the theme's primary colour. Otherwise the colour is
            // computed from the room name, so rooms with different names can differ in colour.
            val color =
                if (selected)
                    ComposeApplicationTheme.colors.primary
                else
                    Color(
                        ChatRoomColorBuilder.getColorFromString(room.roomName)
                    )
            // Modifier order matters here. Semantics and size come before clickable, so the whole
            // 48 dp square is the touch target. The background comes last and uses the animated
            // corner radius.
            Box(
                modifier = Modifier.semantics {
                    contentDescription = room.roomName
                }.size(48.dp).clickable {
                    // Tapping the avatar always passes true to recomposeRoomFresh, whereas the
                    // card tap passes the negated current flag.
                    selectOrUnselectRoom(room)
                    recomposeRoomFresh(true)
                }.background(
                    color = color, shape = RoundedCornerShape(infoboxRadius)
                ),
                contentAlignment = Alignment.Center
            ) {
                // When selected, a check icon sized by iconSize replaces the name's initials.
                if (selected)
                    Icon(
                        painter = painterResource(id = R.drawable.check_selected),
                        contentDescription = "Group Selected",
                        modifier = Modifier.size(iconSize),
                        tint = ComposeApplicationTheme.colors.onBackground
                    )
                else {
                    val initials = getInitials(room.roomName)
                    Text(
                        text = initials,
                        color = ComposeApplicationTheme.colors.onBackground,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.body1
                    )
                }

            }
            Column(verticalArrangement = Arrangement.SpaceBetween) {
                // The name is clipped to one line; annotateText receives the current search text
                // along with the name.
                Text(
                    text = annotateText(room.roomName, searchedValue),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                    color = ComposeApplicationTheme.colors.onBackground,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Clip, maxLines = 1,
                    style = MaterialTheme.typography.body1
                )
                // Shown at 45% opacity, below the name, with a 2 dp gap.
                Text(
                    text = room.createdText,
                    modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 2.dp, end = 8.dp)
                        .alpha(0.45f),
                    color = ComposeApplicationTheme.colors.onBackground,
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.subtitle2
                )
            }
        }
    }
}

/**
 * Lists description and topic, each under a label. When a value is empty, a fallback string is
 * shown in gray instead.
 */
@Composable
fun RoomItemsExpanded(
    room: RoomItem
) {
    Column(modifier = Modifier.padding(horizontal = 8.dp)) {
        Column() {
            Text(
                text = stringResource(id = R.string.tDescription),
                modifier = Modifier.fillMaxWidth().alpha(0.6f),
                color = ComposeApplicationTheme.colors.onBackground,
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.subtitle2
            )
            // The bottom gap depends on the topic. With a topic, the description is followed by 8
            // dp and the topic label adds 4 dp more if a description exists. With no topic, the
            // gap is 12 dp.
            Text(
                text = if (room.description.isEmpty()) stringResource(id = R.string.tNoDescription) else room.description,
                modifier = Modifier.fillMaxWidth().padding(
                    top = 2.dp,
                    bottom = if (room.topic.isNotEmpty()) 8.dp else 12.dp
                ),
                color = if (room.description.isNotEmpty()) ComposeApplicationTheme.colors.onBackground else Color.Gray,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Clip, maxLines = 3,
                style = MaterialTheme.typography.body2
            )
            // A top pad of 4 dp is added only when a description is present; otherwise the
            // fallback text sits directly above at 12 dp.
            Text(
                text = stringResource(id = R.string.tTopic),
                modifier = Modifier.fillMaxWidth().padding(
                    top = if (room.description.isNotEmpty()) 4.dp else 0.dp
                ).alpha(0.6f),
                color = ComposeApplicationTheme.colors.onBackground,
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.subtitle2
            )
            // Like the description, it is clipped to three lines and gray when it falls back.
            Text(
                text = if (room.topic.isEmpty()) stringResource(id = R.string.tNoTopic) else room.topic,
                modifier = Modifier.fillMaxWidth().padding(top = 2.dp, bottom = 12.dp),
                color = if (room.topic.isNotEmpty()) ComposeApplicationTheme.colors.onBackground else Color.Gray,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Clip, maxLines = 3,
                style = MaterialTheme.typography.body2
            )
        }
    }
}

/**
 * Previews
 */
@Preview
@Composable
fun PreviewRoom() {
    MaterialTheme {
        // Uses fixed sample data and no-op callbacks. The search text does not occur in the room
        // name, and the card is collapsed and unselected.
        Room(
            room = RoomItem("MessageSession", "\uD83D\uDC40 Take a LOOK!", "TOPIC", "in few days"),
            searchedValue = "Collaboration",
            recompose = false,
            selected = false,
            iconSize = 24.0.dp,
            expandCard = false,
            scrollStoppedInvokeDataFetch = {},
            recomposeRoomFresh = {},
            selectOrUnselectRoom = {},
            setExpandedRoom = {}
        )
    }
}

@Composable
@Preview
fun PreviewRoomItemUnExpanded() {
    MaterialTheme {
        // selected = true, so this preview shows the check icon on the primary colour instead of
        // initials.
        RoomItemUnExpanded(
            room = RoomItem("MessageSession", "\uD83D\uDC40 Take a LOOK!", "TOPIC", "in few days"),
            searchedValue = "",
            selected = true,
            expanded = false,
            iconSize = 24.dp,
            selectOrUnselectRoom = {},
            recomposeRoomFresh = {}
        )
    }
}

@Preview
@Composable
fun PreviewRoomItemExpanded() {
    MaterialTheme {
        // Shows the detail layout for the same sample room used by the other previews.
        RoomItemsExpanded(
            room =
            RoomItem("MessageSession", "\uD83D\uDC40 Take a LOOK!", "TOPIC", "in few days")
        )
    }
}
