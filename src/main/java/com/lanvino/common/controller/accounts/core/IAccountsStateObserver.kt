/*
 * Receives registration reports about accounts. Accounts calls onStateChanged from its SIP
 * registration callback, and onChannelStateChanged carries the state of one registration channel.
 */
package com.lanvino.common.controller.accounts.core

import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState

interface IAccountsStateObserver {
    fun onStateChanged(account: Account, state: ERegistrationState)
    fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState)
}
