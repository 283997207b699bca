/*
 * Builds PttChannel objects from channel ID lists and default-channel settings, and flips a
 * channel's local enabled state in settings. mapToPttChannelObjects picks a single default first
 * and then derives each channel's flags, with provisioned locks overriding local choices.
 * toggleEnabledState edits the two locally enabled and disabled lists.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.util.Log

private const val TAG = "PttChannels"

fun mapToPttChannelObjects(channelIds: List<String>,
                           pinnedChannelIds: List<String>,
                           channelsEnabledLocally: List<String>,
                           channelsDisabledLocally: List<String>,
                           channelsDisabledByProvisioning: List<String>,
                           alwaysOnChannels: List<String>,
                           localDefaultChannel: String,
                           provisionedDefaultChannel: String,
                           provisionedDefaultChannelLocked: Boolean): List<PttChannel> {
    // The default is chosen once for the whole list, so at most one channel ID gets default =
    // true.
    val defaultChannel = channelIds.selectDefaultChannel(localDefaultChannel, provisionedDefaultChannel, provisionedDefaultChannelLocked)
    return channelIds.map { channelId ->

        val pinned = pinnedChannelIds.contains(channelId)
        val isDefault = defaultChannel == channelId
        // Only a provisioned default can be locked. A locally chosen default is never locked.
        val defaultLocked = isDefault && provisionedDefaultChannelLocked && provisionedDefaultChannel == channelId
        val enabledLocked = alwaysOnChannels.contains(channelId) || defaultLocked
        // Locked channels are always enabled. After that, local enabling wins, and a channel on
        // neither disabled list is enabled. For example, a channel both locally enabled and
        // disabled by provisioning comes out enabled.
        val enabled = defaultLocked ||
                enabledLocked ||
                channelsEnabledLocally.contains(channelId) ||
                !(channelsDisabledLocally.contains(channelId)
                        || channelsDisabledByProvisioning.contains(channelId))


        PttChannel(name = channelId, pinned = pinned, enabled = enabled, enabledLocked = enabledLocked, default = isDefault, defaultLocked = defaultLocked)
    }
}

/**
 * The order is a locked provisioned default, then the local default, then the provisioned default,
 * each only if it is in the list, else an empty string. For example, with no lock, local "B"
 * absent and provisioned "A" present, the result is "A".
 */
private fun List<String>.selectDefaultChannel(localDefaultChannel: String, provisionedDefaultChannel: String, provisionedDefaultChannelLocked: Boolean): String =
    when {
        provisionedDefaultChannelLocked && contains(provisionedDefaultChannel) -> provisionedDefaultChannel
        contains(localDefaultChannel) -> localDefaultChannel
        contains(provisionedDefaultChannel) -> provisionedDefaultChannel
        else -> ""
    }

/**
 * The flip is based on the passed object's enabled flag, not on the stored lists. Settings for
 * locked channels are still written, but mapToPttChannelObjects keeps those channels enabled.
 */
fun toggleEnabledState(pttChannel: PttChannel, settings: ISettings<ESetting>) {
    val name = pttChannel.name
    Log.d(TAG, "Toggling enabled state for $name")
    if (pttChannel.enabled) {
        settings[ESetting.PttLocallyEnabledChannels] = settings.getList<String>(ESetting.PttLocallyEnabledChannels, String::class.java) - name
        // "- name + name" removes the first existing copy and appends one, so repeated toggles do
        // not pile up duplicates.
        settings[ESetting.PttLocallyDisabledChannels] = settings.getList<String>(ESetting.PttLocallyDisabledChannels, String::class.java) - name + name
    } else {
        settings[ESetting.PttLocallyEnabledChannels] = settings.getList<String>(ESetting.PttLocallyEnabledChannels, String::class.java) - name + name
        settings[ESetting.PttLocallyDisabledChannels] = settings.getList<String>(ESetting.PttLocallyDisabledChannels, String::class.java) - name
    }
}
