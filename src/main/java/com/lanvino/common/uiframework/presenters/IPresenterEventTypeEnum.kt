package com.lanvino.common.uiframework.presenters

/** Marks the enum of a presenter's event types. */
interface IPresenterEventTypeEnum
