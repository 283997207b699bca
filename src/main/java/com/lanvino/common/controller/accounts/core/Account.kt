package com.lanvino.common.controller.accounts.core

import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

/**
 * One account. Its settings are changed through a transaction handed to IAccounts.updateAccount.
 */
class Account(val id: Int, val type: EAccountType, var isEnabled: Boolean, val data: AccountData) {

    /** user@domain, the key that settings such as BroadWorksAccountId store. */
    val identifier: String
        get() = "${getStr<String>(EAccountSetting.UserName)}@${getStr<String>(EAccountSetting.Domain)}"

    @Suppress("UNCHECKED_CAST")
    fun <T : String?> getStr(setting: EAccountSetting): T = (data.values[setting] ?: "") as T
}

class AccountData(val values: MutableMap<EAccountSetting, String> = HashMap()) {
    /** Changes a value at once, without saving it; IAccounts.updateAccount saves. */
    fun set(setting: EAccountSetting, value: String) {
        values[setting] = value
    }

    /** A new, empty set of changes on each read. */
    val transaction: AccountTransaction
        get() = AccountTransaction()
}

class AccountTransaction {
    val changes = HashMap<EAccountSetting, String>()

    fun set(setting: EAccountSetting, value: String) {
        changes[setting] = value
    }
}
