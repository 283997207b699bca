/*
 * The items that IBillingCtrlActions.isPurchased is asked about.
 */
package com.lanvino.common.controller.billing

enum class EBillingItem { BroadWorksFeature }
