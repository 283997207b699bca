/*
 * One event from a presenter: its type and optional data, which fireEvent hands to each
 * subscriber.
 */
package com.lanvino.common.uiframework.presenters

class PresenterEvent(val type: IPresenterEventTypeEnum, val data: Any? = null)
