/*
 * Checks how channel lists from the local side and from provisioning are merged into channel
 * objects, and how toggling moves a channel between the locally enabled and locally disabled
 * settings lists. Results are read by position, matching the order of the input channel list.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PttChannelsTest {

    @Test
    fun lockedProvisionedDefaultWinsAndStaysEnabled() {
        // c is the provisioned default and is locked, so it wins over the local default b and is
        // marked enabled and locked even though it is also listed in the fourth list.
        val channels = mapToPttChannelObjects(listOf("a", "b", "c"), listOf("a"), emptyList(), listOf("c"), emptyList(),
            emptyList(), localDefaultChannel = "b", provisionedDefaultChannel = "c", provisionedDefaultChannelLocked = true)
        val c = channels[2]
        assertTrue(c.default && c.defaultLocked && c.enabled && c.enabledLocked)
        assertFalse(channels[1].default)
        assertTrue(channels[0].pinned)

        // Unlocked, the local default b becomes the only default and its default flag is not
        // locked.
        val unlocked = mapToPttChannelObjects(listOf("a", "b", "c"), emptyList(), emptyList(), emptyList(), emptyList(),
            emptyList(), "b", "c", false)
        assertEquals(listOf(false, true, false), unlocked.map { it.default })
        assertFalse(unlocked[1].defaultLocked)
    }

    @Test
    fun localEnableBeatsDisablesAndAlwaysOnIsLocked() {
        // a is in the third, fourth and fifth lists and stays enabled; b and c, only in the fourth
        // or fifth, are disabled; d, in the sixth, is enabled and the only locked one. Empty
        // default names leave no default.
        val channels = mapToPttChannelObjects(listOf("a", "b", "c", "d"), emptyList(), listOf("a"), listOf("a", "b"), listOf("a", "c"),
            listOf("d"), "", "", false)
        assertEquals(listOf(true, false, false, true), channels.map { it.enabled })
        assertEquals(listOf(false, false, false, true), channels.map { it.enabledLocked })
        assertEquals(listOf(false, false, false, false), channels.map { it.default })
    }

    @Test
    fun togglingMovesTheChannelBetweenTheLocalLists() {
        val settings = Settings(RuntimeEnvironment.getApplication())
        settings[ESetting.PttLocallyEnabledChannels] = listOf("a", "b")
        // Toggling an enabled channel moves it from the enabled list to the disabled list.
        toggleEnabledState(PttChannel("a", false, true, false, false, false), settings)
        assertEquals(listOf("b"), settings.getList(ESetting.PttLocallyEnabledChannels, String::class.java))
        assertEquals(listOf("a"), settings.getList(ESetting.PttLocallyDisabledChannels, String::class.java))

        toggleEnabledState(PttChannel("a", false, false, false, false, false), settings)
        // Re-enabling appends the channel to the end of the enabled list rather than restoring its
        // old position.
        assertEquals(listOf("b", "a"), settings.getList(ESetting.PttLocallyEnabledChannels, String::class.java))
        assertEquals(emptyList<String>(), settings.getList(ESetting.PttLocallyDisabledChannels, String::class.java))
    }
}
