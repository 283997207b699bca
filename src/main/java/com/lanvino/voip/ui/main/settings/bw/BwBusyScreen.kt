/*
 * Edits a call forwarding setting taken from the module's callForwardingBusy, with an active
 * switch and a phone number. On a fresh start the module value becomes the presenter's working
 * copy, and the widgets always show that copy. Clicks and the number dialog change the presenter,
 * and updateUI redraws from it. UPDATE_UI events from the presenter reach the screen only between
 * the subscribe in onStart and the unsubscribe in onStop.
 */
package com.lanvino.voip.ui.main.settings.bw

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.databinding.BwBusyLayoutBinding

class BwBusyScreen : AbstractScreen<BwBusyPresenter, BwBusyLayoutBinding>() {
    // Present in saved state so the presenter's edited copy is not reloaded from the module
    private val BW_SAVED_KEY: String = "BW_SAVED_KEY"

    /**
     * Fetched from BriaGraph on each access. The double assertion in onCreate throws if the module
     * or its callForwardingBusy is null.
     */
    private val broadworksModule: BroadworksModule?
        get() = BriaGraph.getBroadWorksModule()

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): BwBusyLayoutBinding {
        return BwBusyLayoutBinding.inflate(inflater)
    }

    override fun getTitle(): String {
        return getString(R.string.t_call_forward_busy)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        if (event.type == BwBusyPresenter.Events.UPDATE_UI) {
            updateUI()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when restoring, because onSaveState stored the key and the presenter still holds
        // the edited copy.
        if (savedInstanceState == null || !savedInstanceState.containsKey(BW_SAVED_KEY)) {
            presenter.setNewTemp(broadworksModule!!.callForwardingBusy!!)
        }

        // The switch is toggled by the row click, then its new checked state goes to the
        // presenter. updateUI then shows or hides the number row to match.
        binding.bwBusyActivContainetId.onClick { binding.bwBusyActivSwitchId.toggle()
            presenter.setActiveEnabled(binding.bwBusyActivSwitchId.isChecked())
            updateUI() }
        binding.bwBusyPhoneNumberContainerId.onClick { showDialog(PHONE_ITEM_DIALOG) }
        // Runs after the optional load above, so a fresh screen shows the module's values.
        updateUI()
    }

    override fun onStart(stateBundle: Bundle?) {
        super.onStart(stateBundle)
        presenter.subscribe(this)
    }

    override fun onStop(appHidden: Boolean) {
        super.onStop(appHidden)
        presenter.unsubscribe(this)
    }

    /**
     * For example, active true with a stored number shows the number and makes its row VISIBLE.
     * Active false hides the row with GONE.
     */
    private fun updateUI() {
        binding.bwBusyActivSwitchId.setChecked(presenter.isActivEnabled())
        binding.bwBusyPhoneNumberDesc.setText(presenter.getPhoneNumber())

        binding.bwBusyPhoneNumberContainerId.setVisibility(
            if (presenter.isActivEnabled()) View.VISIBLE else View.GONE)
    }

    protected override fun createDialog(id: Int, bnd: Bundle?): Dialog? {
        if (id == PHONE_ITEM_DIALOG) {
            // Prefilled from the displayed number text.
            var et = EditText(activity)
            et.setText(binding.bwBusyPhoneNumberDesc.text.toString())
            showKeyboard(et)
            // The dialog cannot be cancelled with back or an outside tap. On OK, a non-empty entry
            // goes to the presenter and is redrawn. Empty text leaves the number unchanged, shows
            // a toast and dismisses the dialog.
            return AlertDialog.Builder(activity).setView(et)
                .setNegativeButton(R.string.tCancel, null)
                .setPositiveButton(
                    R.string.tOk
                ) { dialog, which ->
                    if (et.text != null && et.text.length != 0) {
                        presenter.setPhoneNumber(et.text.toString())
                        updateUI()
                    } else {
                        toastShort(R.string.tInvalidEmptyPhoneNumber)
                        dismissDialog(id)
                    }
                }
                .setCancelable(false).create()

        }
        
        return super.createDialog(id, bnd)
    }

    private fun showKeyboard(et: EditText) {
        et.requestFocus()
        // The dialog is not yet shown when this runs, so the soft keyboard request waits 250 ms
        // after focus.
        post(Runnable {
            val inputMgr: InputMethodManager = activity
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMgr.showSoftInput(et, 0)
        }, 250)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Only the key's presence matters to onCreate.
        outState.putInt(BW_SAVED_KEY, 0)
    }

    override fun getPresenterClass(): Class<out BwBusyPresenter> {
        return BwBusyPresenter::class.java
    }

    companion object {
        /**
         * Dialog id shared by showDialog and createDialog.
         */
        private val PHONE_ITEM_DIALOG: Int = 0xa00038
    }
}
