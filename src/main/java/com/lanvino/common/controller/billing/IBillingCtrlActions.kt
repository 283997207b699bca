/*
 * Answers whether a billing item has been purchased.
 */
package com.lanvino.common.controller.billing

interface IBillingCtrlActions {
    fun isPurchased(item: EBillingItem): Boolean
}
