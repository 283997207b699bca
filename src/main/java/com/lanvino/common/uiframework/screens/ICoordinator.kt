package com.lanvino.common.uiframework.screens

import android.os.Bundle

/** A screen that navigates between the screens it hosts. */
interface ICoordinator {
    fun flow(): INavigationFlow.NavigationProxy
    fun flow2(): INavigationFlow
    fun flow(bundle: Bundle?): INavigationFlow.NavigationProxy
}
