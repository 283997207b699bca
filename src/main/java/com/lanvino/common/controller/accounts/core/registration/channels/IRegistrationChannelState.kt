/*
 * One channel's registration state, passed to onChannelStateChanged observers.
 */
package com.lanvino.common.controller.accounts.core.registration.channels

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState

interface IRegistrationChannelState {
    val state: ERegistrationState
}
