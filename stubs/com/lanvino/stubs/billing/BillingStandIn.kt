package com.lanvino.stubs.billing

import com.lanvino.common.controller.billing.EBillingItem
import com.lanvino.common.controller.billing.IBillingCtrlActions

/**
 * Stand-in for the app store's billing service: nothing has been bought.
 */
class BillingStandIn : IBillingCtrlActions {
    override fun isPurchased(item: EBillingItem) = false
}
