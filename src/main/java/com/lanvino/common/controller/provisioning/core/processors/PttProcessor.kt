/*
 * Reads the push_to_talk section of a provisioning response document and writes its values into
 * the request's settings. The enabled, disabled and always-on channel lists, the default channel
 * and its lock flag, the unicast port and the unicast IP ranges are each parsed in turn and
 * written as they are found. A missing push_to_talk element leaves the settings untouched. A
 * missing unicast element stops processing after the channel settings.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.Variant
import com.lanvino.common.kotlin.asIterable
import com.lanvino.common.pushtotalk.PttUnicastIpRange
import com.lanvino.common.util.Log
import org.w3c.dom.Element

class PttProcessor: IProvisioningXmlProcessor {
    override fun process(request: ProvisioningRequest) {
        // getElementsByTagName searches every descendant, so the first push_to_talk anywhere in
        // the response is used. item(0) is null when there is none, which the safe cast keeps as
        // null.
        val pttXml = request.responseDoc?.getElementsByTagName("push_to_talk")?.item(0) as Element?
        if (pttXml == null) {
            Log.d("PttProcessor", "Element push_to_talk not found.")
            return
        }

        // Once push_to_talk exists, settings must be non-null or this throws before anything is
        // written.
        val settings = request.settings!!

        // Process PTT channels info

        pttXml.getElementsByTagName("ptt_channels").asIterable().firstOrNull()?.let { element ->
            val text = element.textContent
            if (!text.isNullOrEmpty()) {
                // Entries are trimmed, blanks dropped and repeats removed, keeping first-seen
                // order: " a, b,,a " becomes ["a", "b"].
                val channels = text.split(",")
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                    .distinct()
                Log.d("PttProcessor", "Found ${channels.size} channels.")
                settings.set(ESetting.PttChannels, channels)
            } else {
                Log.e("PttProcessor", "No content in ptt_channels.")
                // A present but empty element clears the stored list, while a missing element
                // (below) leaves the earlier value in place.
                settings.set(ESetting.PttChannels, listOf<String>())
            }
        } ?: kotlin.run {
            Log.e("PttProcessor", "Element ptt_channels not found.")
        }

        // As with ptt_channels, the first matching element at any depth under push_to_talk is
        // used.
        pttXml.getElementsByTagName(TAG_PTT_DISABLED_CHANNELS).asIterable().firstOrNull()?.let { element ->
            val text = element.textContent
            if (!text.isNullOrEmpty()) {
                val channels = text.split(",")
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                    .distinct()
                Log.d("PttProcessor", "Found ${channels.size} disabled channels.")
                settings.set(ESetting.PttProvisionedDisabledChannels, channels)
            } else {
                Log.e("PttProcessor", "No content in $TAG_PTT_DISABLED_CHANNELS.")
                settings.set(ESetting.PttProvisionedDisabledChannels, listOf<String>())
            }
        } ?: kotlin.run {
            Log.d("PttProcessor", "Element $TAG_PTT_DISABLED_CHANNELS not found.")
        }

        val defaultChannel = pttXml.getElementsByTagName(TAG_PTT_DEFAULT_CHANNEL).asIterable().firstOrNull()
            ?.let {
                // Only surrounding whitespace is removed. An empty element gives "".
                val dc = it.textContent?.trim() ?: ""
                Log.d("PttProcessor", "Found default channel: $dc.")
                dc
            } ?: kotlin.run {
            Log.d("PttProcessor", "Element $TAG_PTT_DEFAULT_CHANNEL not found.")
            ""
        }
        // Unlike the lists, the default channel is written in every case, so a missing element
        // overwrites any earlier value with "".
        settings.set(ESetting.PttProvisionedDefaultChannel, defaultChannel)

        val defaultChannelLocked =
            pttXml.getElementsByTagName(TAG_PTT_DEFAULT_CHANNEL_LOCK).asIterable().firstOrNull()?.let {
                val value = Variant(Variant.EVariantType.eBoolean, it.textContent)
                // Text that Variant does not report as a valid boolean, including an empty
                // element, is stored as false (unlocked).
                val locked = if (value.isValid) value.getBoolean() else false
                Log.d("PttProcessor", "Default channel lock: $locked.")
                locked
            } ?: kotlin.run {
                Log.d("PttProcessor", "Element $TAG_PTT_DEFAULT_CHANNEL_LOCK not found.")
                false
            }
        // Always written, so a missing lock element resets the setting to false.
        settings.set(ESetting.PttDefaultChannelLocked, defaultChannelLocked)

        pttXml.getElementsByTagName(TAG_PTT_ALWAYS_ON_CHANNELS).asIterable().firstOrNull()?.let { element ->
            val text = element.textContent
            if (!text.isNullOrEmpty()) {
                // Same cleanup as the other lists: trim, drop blanks, remove duplicates.
                val channels = text.split(",")
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                    .distinct()
                Log.d("PttProcessor", "Found ${channels.size} always on channels.")
                settings.set(ESetting.PttAlwaysOnChannels, channels)
            } else {
                Log.e("PttProcessor", "No content in $TAG_PTT_ALWAYS_ON_CHANNELS.")
                settings.set(ESetting.PttAlwaysOnChannels, listOf<String>())
            }
        } ?: kotlin.run {
            Log.d("PttProcessor", "Element $TAG_PTT_ALWAYS_ON_CHANNELS not found.")
        }

        // Process Unicast port and IP ranges

        val unicastXml = pttXml.getElementsByTagName("unicast").asIterable().firstOrNull() as Element?
        if (unicastXml == null) {
            Log.d("PttProcessor", "Element unicast not found.")
            // Returning here skips the port and the ranges. The channel settings above have
            // already been written.
            return
        }

        unicastXml.attributes.getNamedItem("port")?.let { port ->
            val value = port.nodeValue.toIntOrNull()
            if (value != null) {
                settings.set(ESetting.PttUnicastPort, value)
            } else {
                Log.e("PttProcessor", "Could not parse ${port.nodeValue}.")
            }
        } ?: kotlin.run {
            Log.e("PttProcessor", "Attribute port not found.")
        }

        (unicastXml.getElementsByTagName("ip_ranges").asIterable().firstOrNull() as Element?)?.let { element ->
            val ranges = element.getElementsByTagName("range").asIterable().map { w3cNode ->
                val startAttribute = w3cNode.attributes.getNamedItem("start")
                // A missing attribute becomes "" so the balance check below can tell which side is
                // absent.
                val start: String = if (startAttribute != null) {
                    startAttribute.nodeValue
                } else {
                    Log.e("PttProcessor", "Attribute start not found.")
                    ""
                }
                val endAttribute = w3cNode.attributes.getNamedItem("end")
                val end: String = if (endAttribute != null) {
                    endAttribute.nodeValue
                } else {
                    Log.e("PttProcessor", "Attribute end not found.")
                    ""
                }

                // If both sides are empty, the entry is dropped without a log. If only one side is
                // set, the entry is logged as unbalanced and dropped. Only entries with both start
                // and end become ranges.
                val range: PttUnicastIpRange? =
                    if (start.isNotEmpty() || end.isNotEmpty()) {
                        if (start.isNotEmpty() && end.isNotEmpty()) {
                            PttUnicastIpRange().apply {
                                this.start = start
                                this.end = end
                            }
                        } else {
                            Log.e("PttProcessor", "Unbalanced range: $start - $end")
                            null
                        }
                    } else {
                        null
                    }
                range
            }.filterNotNull()
            // When ip_ranges exists, the list is always replaced, even with an empty one if no
            // range survived. range elements are matched at any depth under ip_ranges.
            settings.set(ESetting.PttUnicastIpRanges, ranges)
        } ?: kotlin.run {
            Log.e("PttProcessor", "Element ip_ranges not found.")
        }
    }

    companion object {
        /**
         * These tag names are shared by the element lookups and their log messages.
         */
        const val TAG_PTT_DISABLED_CHANNELS = "ptt_disabled_channels"
        const val TAG_PTT_DEFAULT_CHANNEL = "ptt_default_channel"
        const val TAG_PTT_DEFAULT_CHANNEL_LOCK = "ptt_default_channel_lock"
        const val TAG_PTT_ALWAYS_ON_CHANNELS = "ptt_always_on_channels"
    }
}
