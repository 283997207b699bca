/*
 * Decides which onboarding wizard screens to show, based on settings flags, granted permissions,
 * device state and feature availability. getScreens runs a fixed series of checks and appends a
 * screen for each one that holds, so the list order is the order of those checks. A backdoor flag
 * cuts the list short after the phone-state step. The What's New screen is tracked through the app
 * version code, which setWhatsNewComplete stores and isWhatsNewComplete compares against.
 */
package com.lanvino.common.uireusable.wizard

import android.Manifest
import android.Manifest.permission.READ_PHONE_STATE
import android.content.Context
import android.text.TextUtils
import com.lanvino.common.R
import com.lanvino.common.analytics.Analytics
import com.lanvino.common.controller.billing.BillingUtils.isBillingAvailable
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ESetting.*
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.pushtotalk.aina.AinaPttVoiceResponderAdapter
import com.lanvino.common.util.AndroidUtils.checkDozeModeWhitelist
import com.lanvino.common.util.AndroidUtils.isRawResourceEmpty
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils

class WizardManager(
    private val context: Context,
    private val settings: ISettings<ESetting>,
    private val permissionChecker: PermissionChecker,
    private val ainaPttVoiceResponderAdapter: AinaPttVoiceResponderAdapter,
) {
    /**
     * Declaration order is not the order returned, because getScreens appends screens in its own
     * sequence; for example, WIZARD_PHONE_STATE comes before WIZARD_EULA.
     */
    enum class Screen {
        WIZARD_EULA,
        SUBSCRIPTION_PHONE_STATE,
        WIZARD_DOZE,
        WIZARD_CALL_HEAD,
        WHATS_NEW,
        WIZARD_SUBSCRIPTION_INTRO,
        WIZARD_SUBSCRIPTION,
        WIZARD_LOCATION_PERMISSION,
        WIZARD_LOCATION_SERVICES,
        WIZARD_DATA_COLLECTION,
        WIZARD_PHONE_STATE,
        WIZARD_MICROPHONE_PERMISSION,
    }

    /**
     * Each call builds a fresh list from the current settings and permissions. An empty list means
     * no wizard screen is needed.
     */
    fun getScreens(): List<Screen> {
        val screens: MutableList<Screen> = ArrayList()
        val phoneStatePermissionGranted: Boolean =
            permissionChecker.isPermissionGranted(READ_PHONE_STATE)
        val eulaAccepted = settings.getBool(EulaAccepted)
        val eulaPresent = !isRawResourceEmpty(context, R.raw.eula)

        val neverShowDozeMode = settings.getBool(DozeModeNeverShow)
        val neverShowMicPermission =
            settings.getBool(MicrophonePermissionNeverShow)
        val neverShowCallHead = settings.getBool(CallHeadNeverShow)

        // Licensing counts as on only when billing is available and the setting is set. It chooses
        // between the two phone-state screens and excludes the plain EULA screen.
        val featureSubscriptionLicensing =
            isBillingAvailable() && settings.getBool(FeatureSubscriptionLicensing)
        val wasSubscribed = settings.getBool(BillingWasSubscribed)

        // Enable wizard backdoor flag
        val defaultWizardBackdoor =
            settings.getBool(WizardBackdoor)

        // add first wizard screens
        if (featureSubscriptionLicensing) {
            if (!phoneStatePermissionGranted) {
                screens.add(Screen.SUBSCRIPTION_PHONE_STATE)
            }
        } else {
            if (!phoneStatePermissionGranted) screens.add(Screen.WIZARD_PHONE_STATE)
        }

        // With the backdoor set, at most one phone-state screen is returned and every later check
        // is skipped.
        if (defaultWizardBackdoor) {
            return screens
        }

        // Example: with licensing on, phone state not granted, no license and no past
        // subscription, the list is SUBSCRIPTION_PHONE_STATE, WIZARD_SUBSCRIPTION_INTRO,
        // WIZARD_SUBSCRIPTION. A licensed user who has not accepted the EULA gets only the intro.
        if (featureSubscriptionLicensing) {
            // Subscription business model
            if ((!BriaGraph.licenseController.isLicensed() && !wasSubscribed)) {
                screens.add(Screen.WIZARD_SUBSCRIPTION_INTRO)
                screens.add(Screen.WIZARD_SUBSCRIPTION)
            } else if ((!eulaAccepted)) {
                screens.add(Screen.WIZARD_SUBSCRIPTION_INTRO)
            }
        }
        // The EULA screen needs licensing off, an unaccepted EULA and a non-empty eula raw
        // resource.
        if (!eulaAccepted && (!featureSubscriptionLicensing && eulaPresent)) {
            screens.add(Screen.WIZARD_EULA)
        }

        // The doze screen appears only when the app holds the battery-optimization request
        // permission, the user has not opted out and the app is not already whitelisted.
        if (((permissionChecker.isPermissionGranted(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS))
                    && (!neverShowDozeMode)) && (!checkDozeModeWhitelist(context))) {
            screens.add(Screen.WIZARD_DOZE)
        }

        val hasOverlayPermission = permissionChecker.specialPermissions.canDrawOverlays()

        // Call heads need the draw-over-other-apps permission. The screen is skipped on
        // Chromebooks or after the user has opted out.
        if (!hasOverlayPermission && !neverShowCallHead && !Utils.System.isChromebook(
                context
            )
        ) {
            Log.i("WizardManager", "WIZARD_CALL_HEAD: eval_start")
            Log.i("WizardManager", "checkCallHeadsPermission(): " + hasOverlayPermission)
            Log.i("WizardManager", "neverShowCallHead: false")
            Log.i(
                "WizardManager",
                "Utils.System.isChromebook(getContext()): " + Utils.System.isChromebook(context)
            )

            screens.add(Screen.WIZARD_CALL_HEAD)

            Log.i("WizardManager", "WIZARD_CALL_HEAD: eval_stop")
        }

        if (!permissionChecker.isPermissionGranted(Manifest.permission.RECORD_AUDIO)
            && !neverShowMicPermission
        ) {
            screens.add(Screen.WIZARD_MICROPHONE_PERMISSION)
        }

        // Location permission is requested only when a feature uses it: either the GPS SIP header,
        // or push-to-talk with a paired device.
        if (!permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
            && !settings.getBool(
                LocationServiceNeverShow
            )
        ) {
            val needsLocation = settings.getBool(FeatureAddGpsSipHeader)
            val needsLocationForPtt =
                (settings.getBool(FeaturePushToTalk)
                        && ainaPttVoiceResponderAdapter.deviceIsPaired())
            if (needsLocation || needsLocationForPtt) {
                screens.add(Screen.WIZARD_LOCATION_PERMISSION)
            }
        }

        /*
         * Enter the Location Services wizard if the following conditions are met:
         *  - Location Services are not currently ON
         *  - The "DO NOT SHOW THIS AGAIN" option is not checked
         *  - Push-To-Talk is enabled and paired to a microphone
         */
        if ((!permissionChecker.specialPermissions.locationServicesEnabled)
            && (!settings.getBool(LocationServicesNeverShow))
        ) {
            // Unlike the permission check above, the GPS SIP header feature alone does not trigger
            // this screen.
            val needsLocationForPtt =
                (settings.getBool(FeaturePushToTalk)
                        && ainaPttVoiceResponderAdapter.deviceIsPaired())
            if (needsLocationForPtt) {
                screens.add(Screen.WIZARD_LOCATION_SERVICES)
            }
        }

        // Data Collection
        val featureProvisioning = settings.getBool(FeatureProvisioning)
        val dataCollectionComplete = settings.getBool(
            DataCollectionScreenComplete
        )
        // Provisioned setups never show the data collection screen.
        if (Analytics.isAvailable() && !dataCollectionComplete && !featureProvisioning) {
            screens.add(Screen.WIZARD_DATA_COLLECTION)
        }

        // Whats New
        if (settings.getBool(WhatsNewFeature)) {
            // build array
            var hasRelNotes = false
            val relNotes: Array<String> = context.resources.getStringArray(
                R.array.whats_new_description_array
            )
            // One non-empty release note is enough, while an array of blank strings hides the
            // screen.
            for (note: String in relNotes) {
                if (!TextUtils.isEmpty(note)) {
                    hasRelNotes = true
                    break
                }
            }

            // Example: after an update, the stored revision differs from the new version code, so
            // the screen is added until setWhatsNewComplete stores the new code.
            if (!isWhatsNewComplete(context, settings) && hasRelNotes) {
                screens.add(Screen.WHATS_NEW)
            }
            Log.i("WizardManager", "whatsNewFeature = true")
            Log.i(
                "WizardManager",
                "isWhatsNewComplete = " + isWhatsNewComplete(context, settings)
            )
        }

        return screens
    }

    private fun isWhatsNewComplete(
        context: Context,
        settingsCtrl: ISettingsReader<ESetting>
    ): Boolean {
        // Equal values mean the What's New screen was already completed for this build.
        return Utils.Build.getVersionCode(context) == settingsCtrl.getStr(WhatsNewRevision)
    }

    /**
     * Storing the current version code makes isWhatsNewComplete return true until the version code
     * changes.
     */
    fun setWhatsNewComplete() {
        settings[WhatsNewRevision] =
            Utils.Build.getVersionCode(context)
    }
}
