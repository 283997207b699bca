/*
 * The two registration states that Accounts derives from the stack's boolean.
 */
package com.lanvino.common.controller.accounts.core.registration

enum class ERegistrationState { Unregistered, Registered }
