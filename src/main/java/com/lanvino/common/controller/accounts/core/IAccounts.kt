package com.lanvino.common.controller.accounts.core

import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

interface IAccounts {
    val accounts: List<Account>
    /** The first enabled account, or null. */
    val primaryAccount: Account?
    /** The account whose identifier is given, or null. */
    fun getAccount(identifier: String?): Account?
    /** Adds an enabled account and registers it. */
    fun addAccount(type: EAccountType, values: Map<EAccountSetting, String>): Account
    fun updateAccount(account: Account, transaction: AccountTransaction)
    fun attachStateObserver(observer: IAccountsStateObserver)
}
