package com.lanvino.common.controller.accounts.core.registration

abstract class AbstractRegistrationManager {
    /** The channels an account registers on. */
    enum class RegistrationChannelId { Sip }
}
