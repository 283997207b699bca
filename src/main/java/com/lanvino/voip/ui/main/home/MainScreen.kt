/*
 * Serves as the main activity's home list and as the coordinator for the screens it opens. Tapping
 * an entry calls goTo, which pushes the screen on a private back stack, hides the list, shows the
 * container and has the screen manager show the screen there. Back pops the stack and shows the
 * new top. When the stack empties, the container is cleared and the list and title come back. A
 * screen is held on the stack at most once, because going to one already stacked moves it to the
 * top.
 */
package com.lanvino.voip.ui.main.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.ICoordinator
import com.lanvino.common.uiframework.screens.INavigationFlow
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.R
import com.lanvino.voip.databinding.MainScreenBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList
import java.util.ArrayDeque

/** The home list of the main screens; an entry opens its screen, and back returns to the list. */
class MainScreen : AbstractScreen<MainPresenter, MainScreenBinding>(), ICoordinator {
    /**
     * Label and target pairs. The adapter shows the labels in this order, so a click position
     * indexes straight into this list.
     */
    private val entries = listOf(
        R.string.tHomeBroadWorks to EMainScreenList.BW_SETTINGS_SCREEN,
        R.string.tHomeJoinRoom to EMainScreenList.JOIN_ROOM_SCREEN,
    )
    private val navigation = Navigation()

    override fun getPresenterClass() = MainPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = MainScreenBinding.inflate(inflater)

    override fun getTitle() = getString(R.string.app_name)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.mainHomeList.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, entries.map { getString(it.first) })
        binding.mainHomeList.setOnItemClickListener { _, _, position, _ -> flow().goTo(entries[position].second) }
    }

    /**
     * Returns goBack's result, which is false only when the back stack is already empty and the
     * home list is showing.
     */
    override fun onBackPressed(handledByActivity: Boolean) = navigation.goBack()

    /**
     * The proxy is built on the same Navigation, so screens that call flow() share this back
     * stack; flow2 returns that Navigation directly.
     */
    override fun flow() = INavigationFlow.NavigationProxy(navigation)

    override fun flow2(): INavigationFlow = navigation

    override fun flow(bundle: Bundle?) = flow().withBundle(bundle)

    private inner class Navigation : INavigationFlow {
        private val backStack = ArrayDeque<IScreenEnum>()

        override fun goBack(bundle: Bundle?): Boolean {
            // Drops the current screen first. Example: [BW_SETTINGS_SCREEN, BW_ACCOUNT_SCREEN]
            // becomes [BW_SETTINGS_SCREEN], and BW_SETTINGS_SCREEN is shown again.
            if (backStack.pollLast() == null) return false
            val previous = backStack.peekLast()
            if (previous != null) {
                show(previous, bundle)
            } else {
                // The last screen was popped, so the container is emptied and the home list
                // returns with the app-name title.
                screenManager.clear(binding.mainContainer)
                binding.mainContainer.visibility = View.GONE
                binding.mainHomeList.visibility = View.VISIBLE
                activity.title = getTitle()
            }
            return true
        }

        override fun goUp(bundle: Bundle?) = goBack(bundle)

        override fun goTo(screenEnum: IScreenEnum, bundle: Bundle?) {
            // Removing before adding keeps each screen once: goTo(A) on [A, B] gives [B, A], not
            // [A, B, A].
            backStack.remove(screenEnum)
            backStack.add(screenEnum)
            show(screenEnum, bundle)
        }

        override fun goToReplaceTop(screenEnum: IScreenEnum, bundle: Bundle?) {
            // The top is dropped so the new screen takes its place: goToReplaceTop(C) on [A, B]
            // gives [A, C].
            backStack.pollLast()
            goTo(screenEnum, bundle)
        }

        private fun show(screenEnum: IScreenEnum, bundle: Bundle?) {
            binding.mainHomeList.visibility = View.GONE
            binding.mainContainer.visibility = View.VISIBLE
            // A null bundle is swapped for an empty one, so the shown screen always receives
            // arguments.
            screenManager.synchronousShow(screenEnum, binding.mainContainer, null, bundle ?: Bundle())
        }
    }
}
