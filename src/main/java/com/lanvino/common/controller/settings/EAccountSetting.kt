/*
 * Per-account setting names; Accounts stores them by enum name and restores them with valueOf.
 */
package com.lanvino.common.controller.settings

/**
 * Per-account settings.
 */
enum class EAccountSetting {
    AccountName,
    UserName,
    Password,
    Domain,
    BwUserName,
    BwPassword,
}
