/*
 * Builds the BroadWorks module from shared BriaGraph dependencies when the feature setting is on,
 * and yields null otherwise, so callers use it as a nullable factory function.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.billing.IBillingCtrlActions
import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings

internal object BroadWorksModuleProvider : () -> BroadworksModule? {

    // The module is only created when the BroadWorks feature is enabled
    override fun invoke(): BroadworksModule? {
        // The setting is read on each invoke, so the result follows the flag's current value
        // rather than its value at startup.
        return when (BriaGraph.settings.getBool(ESetting.FeatureBroadWorks)) {
            true -> BroadworksModule(
                settings = BriaGraph.settings as ISettings<ESetting>,
                context = BriaGraph.application,
                accounts = BriaGraph.accounts,
                billingCtrl = BriaGraph.billingCtrl as IBillingCtrlActions,
                scope = BriaGraph.appScope
            )
            else -> null
        }
    }

}
