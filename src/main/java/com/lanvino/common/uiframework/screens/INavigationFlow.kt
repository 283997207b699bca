package com.lanvino.common.uiframework.screens

import android.os.Bundle

interface INavigationFlow {
    /** Returns false when there is nothing to go back to. */
    fun goBack(bundle: Bundle? = null): Boolean
    fun goUp(bundle: Bundle? = null): Boolean
    fun goTo(screenEnum: IScreenEnum, bundle: Bundle? = null)
    fun goToReplaceTop(screenEnum: IScreenEnum, bundle: Bundle? = null)

    /** Carries a bundle to the next navigation call of the flow it wraps. */
    class NavigationProxy(private val flow: INavigationFlow) {
        private var bundle: Bundle? = null

        fun withBundle(bundle: Bundle?): NavigationProxy = apply { this.bundle = bundle }

        fun goBack() = flow.goBack(bundle)

        fun goTo(screenEnum: IScreenEnum) = flow.goTo(screenEnum, bundle)

        fun goToReplaceTop(screenEnum: IScreenEnum) = flow.goToReplaceTop(screenEnum, bundle)
    }
}
