package com.lanvino.voip.composeui

import android.view.View
import android.widget.ListView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.stubs.chat.ChatServer
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class JoinRoomScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Must equal the identifier that addAccount builds from the user name and domain, because
     * rooms are created and joins are read back under this key.
     */
    private val account = "alice@example.com"
    private fun string(id: Int) = compose.activity.getString(id)

    private fun addAccount() = BriaGraph.accounts.addAccount(EAccountType.Sip,
        mapOf(EAccountSetting.UserName to "alice", EAccountSetting.Domain to "example.com"))

    private fun room(name: String, description: String = "", topic: String = "") =
        BriaGraph.chatServer.createRoom(account, ChatServer.Room(name, description, topic, System.currentTimeMillis()))

    /**
     * Clicks position 1 of the home list on the UI thread, then waits for compose to settle so the
     * screen is ready for queries.
     */
    private fun openJoinRoom() {
        compose.runOnUiThread {
            val list = compose.activity.findViewById<ListView>(R.id.main_home_list)!!
            list.performItemClick(list, 1, 1)
        }
        compose.waitForIdle()
    }

    private fun homeListShown() = compose.activity.findViewById<View>(R.id.main_home_list)!!.visibility == View.VISIBLE

    @Test
    fun withoutAnActiveAccountTheNoAccountTextShows() {
        openJoinRoom()
        compose.onNodeWithText(string(R.string.tNoActiveAccount)).assertExists()
    }

    @Test
    fun anEmptyListShowsTheSpinnerThenTheEmptyText() {
        addAccount()
        openJoinRoom()
        // Right after opening, the empty text is absent; it appears only once three seconds of
        // delayed main-looper work have run.
        compose.onNodeWithText(string(R.string.tEmptyRoomList)).assertDoesNotExist()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        compose.waitForIdle()
        compose.onNodeWithText(string(R.string.tEmptyRoomList)).assertExists()
    }

    @Test
    fun searchFiltersCaseInsensitivelyHighlightsAndSaysWhenNothingMatches() {
        addAccount()
        room("Team Chat")
        room("Sales")
        room("teamwork")
        openJoinRoom()
        compose.onNodeWithText("Sales").assertExists()
        compose.onNodeWithText(string(R.string.tSearch)).performClick()
        // "TEAM" matches both "Team Chat" and "teamwork" regardless of case, and drops "Sales".
        compose.onNodeWithTag("SearchTextField").performTextInput("TEAM")
        compose.onNodeWithText("Sales").assertDoesNotExist()
        compose.onNodeWithText("teamwork").assertExists()
        val name = compose.onNodeWithText("Team Chat").fetchSemanticsNode().config[SemanticsProperties.Text].first()
        // The match is the only styled span in the name: "Team" in "Team Chat" covers 0 until 4.
        assertEquals(0 until 4, name.spanStyles.single().let { it.start until it.end })

        // Replaces the query rather than appending to it, so the filter is "zzz" alone and no room
        // matches.
        compose.onNodeWithTag("SearchTextField").performTextReplacement("zzz")
        compose.onNodeWithText(string(R.string.tNoResult)).assertExists()
    }

    @Test
    fun tappingSelectsARoomAndJoinJoinsTheSelection() {
        addAccount()
        room("Team Chat")
        room("Sales")
        openJoinRoom()
        // Join stays disabled until a row has been picked.
        compose.onNodeWithText(string(R.string.tJoin)).assertIsNotEnabled()
        compose.onNodeWithText("Sales").performClick()
        compose.onNodeWithContentDescription("Group Selected").assertExists()
        compose.onNodeWithText(string(R.string.tJoin)).assertIsEnabled().performClick()
        compose.waitForIdle()
        // Only the tapped room is joined, and the screen closes back to the home list.
        assertEquals(listOf("Sales"), BriaGraph.chatServer.joinedRooms(account))
        assertTrue(homeListShown())
    }

    @Test
    fun expandingARowShowsDescriptionAndTopicOrTheirPlaceholders() {
        addAccount()
        room("Sales", description = "Quarterly numbers")
        openJoinRoom()
        compose.onNodeWithContentDescription("Expand").performClick()
        compose.onNodeWithText("Quarterly numbers").assertExists()
        // A description was given and the topic left empty, so the topic shows its placeholder
        // text.
        compose.onNodeWithText(string(R.string.tNoTopic)).assertExists()
    }

    @Test
    fun anExpandedRowStaysOpenWhenTheFilterMovesIt() {
        addAccount()
        room("Alpha")
        room("Beta", description = "Plans")
        openJoinRoom()
        // Index 1 is Beta, the second row; filtering for "Beta" then moves it to the top.
        compose.onAllNodesWithContentDescription("Expand")[1].performClick()
        compose.waitForIdle()
        val height = { compose.onNodeWithText("Plans").fetchSemanticsNode().boundsInRoot.height }
        val open = height()
        compose.onNodeWithText(string(R.string.tSearch)).performClick()
        compose.waitForIdle()
        // With the clock held, one frame after the filter would catch the row replaying its expand
        // animation, so the height must already equal the open height.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithTag("SearchTextField").performTextInput("Beta")
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Alpha").assertDoesNotExist()
        assertEquals(open, height())
    }

    @Test
    fun pullToRefreshReloadsAndBackLeaves() {
        addAccount()
        room("Sales")
        openJoinRoom()
        // This room is created after the screen has loaded, so it stays hidden until a refresh.
        room("Support")
        compose.onNodeWithText("Support").assertDoesNotExist()
        // A long, slow drag from the middle of a row triggers pull-to-refresh, and waitUntil then
        // allows up to five seconds for the reload.
        compose.onNodeWithText("Sales").performTouchInput { swipeDown(startY = centerY, endY = centerY + 1500f, durationMillis = 500) }
        compose.waitUntil(5000) { compose.onAllNodesWithText("Support").fetchSemanticsNodes().isNotEmpty() }

        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        assertTrue(homeListShown())
    }
}
