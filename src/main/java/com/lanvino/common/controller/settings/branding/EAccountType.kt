/*
 * Account kinds; Accounts stores them by name and reloads them with valueOf.
 */
package com.lanvino.common.controller.settings.branding

enum class EAccountType { Sip, Xmpp }
