/*
 * Derives push-to-talk availability from settings as reactive streams, each paired with a blocking
 * getter that takes the stream's first value. Every feature check builds on isEnabledObservable,
 * which needs both FeaturePushToTalk and PushToTalkEnabled. The PTT-only, channel and one-to-one
 * checks are layered on top of it, and PTT-only mode forces channels and one-to-one on. Network
 * support combines network events with the operation mode. Call heads additionally require the
 * overlay permission.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.permission.PermissionsObservable
import com.lanvino.common.util.rx.BoolSettingFlowable
import com.lanvino.common.util.rx.BoolSettingRxObservable
import com.lanvino.common.util.rx.IntSettingFlowable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Observables

class PushToTalk(
        private val settings: Settings,
        private val permissionChecker: PermissionChecker,
        private val permissionsObservable: PermissionsObservable,
        private val networkStateReceiver: NetworkStateReceiver) {

    private val pushToTalkEnabledRxSetting = BoolSettingRxObservable(settings, ESetting.PushToTalkEnabled)
    private val pushToTalkChannelsEnabledRxSetting = BoolSettingRxObservable(settings, ESetting.PushToTalkChannelsEnabled)
    private val pushToTalkOneToOneEnabledRxSetting = BoolSettingRxObservable(settings, ESetting.PushToTalkOneToOneEnabled)
    private val pushToTalkOnlyRxSetting = BoolSettingRxObservable(settings, ESetting.PushToTalkOnly)
    private val pttOperationModeInt = IntSettingFlowable(settings, ESetting.PttOperationMode)
    private val pttCallHeadsAllowedRxSetting = BoolSettingFlowable(settings, ESetting.PttCallHeadsAllowed)

    /**
     * FeaturePushToTalk is read with getBool on each emission of PushToTalkEnabled and is not
     * observed, so a change to FeaturePushToTalk alone emits nothing.
     */
    fun isEnabledObservable(): Observable<Boolean> = pushToTalkEnabledRxSetting.observable.map {
        settings.getBool(ESetting.FeaturePushToTalk) && it
    }

    /**
     * Each call builds a fresh chain and blocks until its first emission.
     */
    fun isEnabled(): Boolean = isEnabledObservable().blockingFirst()

    fun getPttOnlyObservable(): Observable<Boolean> = Observables.combineLatest(
            isEnabledObservable(), pushToTalkOnlyRxSetting.observable).map { (isEnabled, pushToTalkOnly) ->
        isEnabled && pushToTalkOnly
    }

    fun getPttOnly(): Boolean = getPttOnlyObservable().blockingFirst()

    /**
     * For example, enabled true, channels false and pttOnly true gives true, while enabled false
     * gives false whatever the other two values are.
     */
    fun getAreChannelsEnabledObservable(): Observable<Boolean> = Observables.combineLatest(
            isEnabledObservable(), pushToTalkChannelsEnabledRxSetting.observable, getPttOnlyObservable()) { isEnabled, channelsEnabled, pttOnly ->
        isEnabled && (channelsEnabled || pttOnly)
    }

    fun getAreChannelsEnabled(): Boolean = getAreChannelsEnabledObservable().blockingFirst()

    /**
     * LATEST backpressure keeps only the newest value for slow consumers, and combineLatest emits
     * nothing until all three sources have emitted once.
     */
    fun isOneToOneEnabledFlowable(): Flowable<Boolean> = Flowables.combineLatest(
            isEnabledObservable().toFlowable(BackpressureStrategy.LATEST),
            pushToTalkOneToOneEnabledRxSetting.observable.toFlowable(BackpressureStrategy.LATEST),
            getPttOnlyObservable().toFlowable(BackpressureStrategy.LATEST)) { isEnabled, oneToOneEnabled, pttOnly ->
        isEnabled && (oneToOneEnabled || pttOnly)
    }

    fun isOneToOneEnabled(): Boolean = isOneToOneEnabledFlowable().blockingFirst()

    /**
     * The raw integer setting is mapped through PttOperationMode.fromSdkValue on every emission.
     */
    fun getPttOperationModeFlowable(): Flowable<PttOperationMode> = pttOperationModeInt.flowable.map { PttOperationMode.fromSdkValue(it) }

    fun getPttOperationMode(): PttOperationMode = getPttOperationModeFlowable().blockingFirst()

    /**
     * Yes is a single shared object, while each No carries an Int messageId chosen by the
     * combiner.
     */
    sealed class NetworkConnectionSupportsPtt {
        object Yes: NetworkConnectionSupportsPtt()
        class No(val messageId: Int): NetworkConnectionSupportsPtt()
    }

    fun getNetworkConnectionTypeSupportsPttFlowable(): Flowable<NetworkConnectionSupportsPtt> {
        // A new combiner is created for every pair, and nothing is emitted until both the network
        // stream and the mode stream have produced a value.
        return Flowables.combineLatest(networkStateReceiver.networkEventFlowable, getPttOperationModeFlowable()) { networkEvent, pttOperationMode ->
            NetworkConnectionTypeSupportsPttCombiner().invoke(networkEvent, pttOperationMode)
        }
    }

    fun getNetworkConnectionTypeSupportsPtt(): NetworkConnectionSupportsPtt {
        return getNetworkConnectionTypeSupportsPttFlowable().blockingFirst()
    }

    /**
     * This reads the setting directly and does not wait on the flowable.
     */
    fun getPttCallHeadsAllowed(): Boolean = settings.getBool(ESetting.PttCallHeadsAllowed)
    fun getPttCallHeadsAllowedFlowable(): Flowable<Boolean> = pttCallHeadsAllowedRxSetting.flowable
    /**
     * Both conditions must hold, so allowed true with canDrawOverlays false gives false.
     */
    fun getCanShowCallHeads(): Boolean = getPttCallHeadsAllowed() && permissionChecker.specialPermissions.canDrawOverlays()
}
