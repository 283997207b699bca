/*
 * Turns several stored push-to-talk settings into a list of PttChannel objects, both as a live
 * stream and as a one-off snapshot, and writes user changes back to those settings. Each setting
 * is wrapped in a lazily created observable. getAllChannelsObservable combines nine of them,
 * debounces, and passes the values to mapToPttChannelObjects. getAllChannels reads the same
 * settings directly and calls the same mapper. At construction, two subscriptions start that prune
 * the local default and the pinned list whenever the provisioned channel list drops their entries.
 * Both subscriptions live in compositeDisposable until shutdown.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.rx.Optional
import com.lanvino.common.rx.combineLatest
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.rx.BoolSettingRxObservable
import com.lanvino.common.util.rx.SettingRxObservable
import com.lanvino.common.util.rx.StringSettingRxObservable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PttChannels(private val settings: Settings) {
    /**
     * Holds only the two pruning subscriptions started in init; once shutdown disposes them,
     * nothing in this class starts them again.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Public stream of the provisioned channel ids; both pruning checks compare against this list.
     */
    val pttChannelsRx: SettingRxObservable<List<String>> by lazy { SettingRxObservable<List<String>>(settings, ESetting.PttChannels) { settings.getList(ESetting.PttChannels, String::class.java) } }

    private val pttLocalDefaultChannelRx by lazy { StringSettingRxObservable(settings, ESetting.PttLocalDefaultChannel) }

    private val pttProvisionedDefaultChannelRx by lazy { StringSettingRxObservable(settings, ESetting.PttProvisionedDefaultChannel) }

    private val pttDefaultChannelLockedRx by lazy { BoolSettingRxObservable(settings, ESetting.PttDefaultChannelLocked) }

    private val pttPinnedChannelsRx by lazy { SettingRxObservable<List<String>>(settings, ESetting.PttPinnedChannels) { settings.getList(ESetting.PttPinnedChannels, String::class.java) } }

    private val pttLocallyEnabledChannelsRx by lazy { SettingRxObservable<List<String>>(settings, ESetting.PttLocallyEnabledChannels) { settings.getList(ESetting.PttLocallyEnabledChannels, String::class.java) } }

    private val pttLocallyDisabledChannelsRx by lazy { SettingRxObservable<List<String>>(settings, ESetting.PttLocallyDisabledChannels) { settings.getList(ESetting.PttLocallyDisabledChannels, String::class.java) } }

    private val pttProvisionedDisabledChannelsRx by lazy { SettingRxObservable<List<String>>(settings, ESetting.PttProvisionedDisabledChannels) { settings.getList(ESetting.PttProvisionedDisabledChannels, String::class.java) } }

    private val pttAlwaysOnChannelsRx by lazy { SettingRxObservable<List<String>>(settings, ESetting.PttAlwaysOnChannels) { settings.getList(ESetting.PttAlwaysOnChannels, String::class.java) } }


    /**
     * Subscribes the pruning checks as soon as the object exists, so stale local default or pinned
     * entries are cleared without any caller asking.
     */
    init {
        ensureDefaultChannelIsAmongProvisionedOnes()
        ensurePinnedChannelsAreAmongProvisionedOnes()
    }

    fun getAllChannelsObservable(): Observable<List<PttChannel>> {
        // combineLatest emits nothing until all nine sources have emitted once, then emits on any
        // change. The 100 ms debounce on the computation scheduler collapses bursts into one list.
        // For example, enableAllChannels writes two settings back to back and yields one emission,
        // delivered on a computation thread.
        return combineLatest(
            pttChannelsRx.observable,
            pttPinnedChannelsRx.observable,
            pttLocallyEnabledChannelsRx.observable,
            pttLocallyDisabledChannelsRx.observable,
            pttProvisionedDisabledChannelsRx.observable,
            pttAlwaysOnChannelsRx.observable,
            pttLocalDefaultChannelRx.observable,
            pttProvisionedDefaultChannelRx.observable,
            pttDefaultChannelLockedRx.observable
        )
            .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
            .map { (channels, pinned, localEnabled, localDisabled, provisionedDisabled, alwaysOn, localDefault, provDefault, defaultLocked) ->
                mapToPttChannelObjects(
                    channels, pinned, localEnabled, localDisabled, provisionedDisabled,
                    alwaysOn, localDefault, provDefault, defaultLocked
                )
            }
    }

    /**
     * Reads the same nine settings synchronously and uses the same mapper, so for equal setting
     * values it matches what the stream emits.
     */
    fun getAllChannels(): List<PttChannel> {
        val channelPids = settings.getList(ESetting.PttChannels, String::class.java)
        val pinnedPids = settings.getList(ESetting.PttPinnedChannels, String::class.java)
        val locallyEnabledPids = settings.getList(ESetting.PttLocallyEnabledChannels, String::class.java)
        val locallyDisabledPids = settings.getList(ESetting.PttLocallyDisabledChannels, String::class.java)
        val provisionedDisabledPids = settings.getList(ESetting.PttProvisionedDisabledChannels, String::class.java)
        val alwaysOnPids = settings.getList(ESetting.PttAlwaysOnChannels, String::class.java)

        val localDefault = settings.getStr(ESetting.PttLocalDefaultChannel)
        val provisionedDefault = settings.getStr(ESetting.PttProvisionedDefaultChannel)
        val defaultLocked = settings.getBool(ESetting.PttDefaultChannelLocked)

        return mapToPttChannelObjects(
            channelPids,
            pinnedPids,
            locallyEnabledPids,
            locallyDisabledPids,
            provisionedDisabledPids,
            alwaysOnPids,
            localDefault,
            provisionedDefault,
            defaultLocked
        )
    }

    fun getPinnedChannelsObservable(): Observable<List<PttChannel>> {
        return getAllChannelsObservable().map {
            // Keeps pinned channels only, puts the default first, then sorts by name ignoring
            // case. For example, pinned "beta", "Alpha" and default "zulu" come out as zulu,
            // Alpha, beta.
            it.filter { pttChannel -> pttChannel.pinned }.sortedWith(Comparator { o1, o2 ->
                when {
                    o1.default -> -1
                    o2.default -> 1
                    else -> o1.name.compareTo(o2.name, ignoreCase = true)
                }
            })
        }
    }

    fun getDisabledChannels(): List<PttChannel> {
        return getAllChannels().filter { !it.enabled }
    }

    fun getEnabledChannels(): List<PttChannel> {
        return getAllChannels().filter { it.enabled }
    }

    fun getDefaultChannelObservable(): Observable<Optional<PttChannel>> {
        // The emitted list is ignored; each emission triggers a fresh synchronous settings read
        // through getDefaultChannel, so the stream acts only as a change signal.
        return getAllChannelsObservable().map { Optional.fromNullable(getDefaultChannel()) }
    }

    fun getDefaultChannel(): PttChannel? {
        // Returns the first channel marked default, or null when none is.
        return getAllChannels().find { it.default }
    }

    fun shutdown() {
        // Stops the pruning subscriptions only; streams returned by the public observable methods
        // belong to their subscribers, who must dispose them.
        compositeDisposable.dispose()
    }

    /**
     * An empty string means no local default and is left alone. A non-empty id missing from the
     * provisioned list is reset to empty. For example, a local default of "ops" with channels
     * ["a","b"] is set to "".
     */
    private fun ensureDefaultChannelIsAmongProvisionedOnes() {
        Observables.combineLatest(
            pttLocalDefaultChannelRx.observable,
            pttChannelsRx.observable
        )
            .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
            .subscribe(
                { (localDefaultChannelPid, provisionedChannelPids) ->
                    //if local default channel is not among provisioned channels, reset it to empty
                    if (localDefaultChannelPid.isNotEmpty() && !provisionedChannelPids.contains(localDefaultChannelPid)) {
                        Log.i(TAG, "$localDefaultChannelPid not among provisioned channels. Resetting to empty.")
                        settings.set(ESetting.PttLocalDefaultChannel, "")
                    }
                },
                { CrashInDebug.with(TAG, it) }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Compares sets, so a pinned id is kept when it appears anywhere in the provisioned list. For
     * example, pinned ["a","x"] with provisioned ["a","b"] gives {x} not provisioned, and ["a"] is
     * written back. toSet keeps first-seen order and drops duplicates in what is written.
     */
    private fun ensurePinnedChannelsAreAmongProvisionedOnes() {
        Observables.combineLatest(
            pttPinnedChannelsRx.observable,
            pttChannelsRx.observable
        )
            .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
            .map { (pinnedPids, provisionedChannelPids) ->
                Pair(pinnedPids.toSet(), provisionedChannelPids.toSet())
            }
            .subscribe(
                { (pinnedPids, provisionedChannelIds) ->
                    val pinnedNotProvisioned = pinnedPids - provisionedChannelIds
                    if (pinnedNotProvisioned.isNotEmpty()) {
                        Log.d(TAG, "$pinnedNotProvisioned not among provisioned channels. Removing from pinned channels.")
                        val validPinned = pinnedPids - pinnedNotProvisioned
                        settings.set(ESetting.PttPinnedChannels, validPinned.toList())
                    }
                },
                { CrashInDebug.with(TAG, it) }
            )
            .addTo(compositeDisposable)
    }

    //utilities:
    fun isProvisioned(channelId: String?): Boolean {
        // Matches the id against each channel's name and rebuilds the full channel list on every
        // call.
        return getAllChannels().any { it.name == channelId }
    }

    fun isDisabled(channelId: String?): Boolean {
        // Rebuilds and filters the whole list per call, like isProvisioned.
        return getDisabledChannels().any { it.name == channelId }
    }

    /**
     * The toggle direction comes from the passed object's pinned flag, not the stored list, so a
     * stale object can append a duplicate or remove nothing. List minus removes only the first
     * matching entry; List plus appends.
     */
    fun togglePinnedState(pttChannel: PttChannel) {
        Log.d(TAG, "Toggling pinned state for ${pttChannel.name}")
        val pinned = settings.getList(ESetting.PttPinnedChannels, String::class.java)
        settings.set(
            ESetting.PttPinnedChannels,
            when (pttChannel.pinned) {
                true -> pinned - pttChannel.name
                false -> pinned + pttChannel.name
            }
        )
    }

    fun toggleEnabledState(pttChannel: PttChannel) {
        // Delegates to the two-argument toggleEnabledState with this instance's settings.
        toggleEnabledState(pttChannel, settings)
    }

    fun setDefaultChannel(pttChannel: PttChannel) {
        // The lock is read from the current default channel. With no default the check sees null,
        // counts as unlocked, and the write goes ahead. The name is not checked here; the pruning
        // subscription clears it later if it is not provisioned.
        if (getDefaultChannel()?.defaultLocked == true) {
            CrashInDebug.with(TAG, "Operation not allowed.")
            return
        }
        Log.d(TAG, "Setting default channel to $pttChannel.")
        settings.set(ESetting.PttLocalDefaultChannel, pttChannel.name)
    }

    fun enableAllChannels() {
        Log.i(TAG, "Enabling all channels.")
        val channelIds = settings.getList(ESetting.PttChannels, String::class.java)
        // Every provisioned id goes into the enabled list while the disabled list is cleared, so
        // no channel is left in both.
        settings.set(ESetting.PttLocallyEnabledChannels, channelIds)
        settings.set(ESetting.PttLocallyDisabledChannels, emptyList<String>())
    }

    fun disableAllChannels() {
        Log.i(TAG, "Disabling all channels.")
        // Mirrors enableAllChannels: the enabled list is emptied and every provisioned id goes
        // into the disabled list.
        settings.set(ESetting.PttLocallyEnabledChannels, emptyList<String>())
        val channelIds = settings.getList(ESetting.PttChannels, String::class.java)
        settings.set(ESetting.PttLocallyDisabledChannels, channelIds)
    }

    companion object {
        private const val TAG = "PttChannels"
    }
}
