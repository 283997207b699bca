package com.lanvino.common.controller.settings

/**
 * Global settings, each with its type and default value.
 */
enum class ESetting(val type: ESettingType, val default: Any) {
    FeatureBroadWorks(ESettingType.Bool, true),
    BroadWorksEnabled(ESettingType.Bool, true),
    // Auto-buy passes the BroadWorks licence check, so it stays off.
    FeatureAutoBuyBW(ESettingType.Bool, false),
    BroadWorksAccountId(ESettingType.Str, ""),
    BroadWorksXsiServer(ESettingType.Str, ""),
    BroadWorksXsiUsername(ESettingType.Str, ""),
    BroadWorksXsiPassword(ESettingType.Str, ""),
    BroadWorksEnterpriseCall(ESettingType.Bool, false),
    BroadWorksEnterpriseCallLog(ESettingType.Bool, false),
    ProvisioningUsername(ESettingType.Str, ""),
    ProvisioningPassword(ESettingType.Str, ""),
    PttChannels(ESettingType.List, emptyList<String>()),
    PttProvisionedDisabledChannels(ESettingType.List, emptyList<String>()),
    PttLocallyEnabledChannels(ESettingType.List, emptyList<String>()),
    PttLocallyDisabledChannels(ESettingType.List, emptyList<String>()),
    PttAlwaysOnChannels(ESettingType.List, emptyList<String>()),
    PttProvisionedDefaultChannel(ESettingType.Str, ""),
    PttDefaultChannelLocked(ESettingType.Bool, false),
    PttUnicastPort(ESettingType.Int, 0),
    PttUnicastIpRanges(ESettingType.List, emptyList<Any>()),
    FeatureOnboarding(ESettingType.Bool, false),
    FeatureProvisioning(ESettingType.Bool, true),
    // Set once the user answered whether to log in with provisioning; UseProvisioning is the answer.
    ProvisioningAnswered(ESettingType.Bool, false),
    UseProvisioning(ESettingType.Bool, false),
    ProvisioningServerUrl(ESettingType.Str, ""),
    // The PIN asked for at start; empty means none.
    Pin(ESettingType.Str, ""),
}

enum class ESettingType { Str, Bool, Int, List }
