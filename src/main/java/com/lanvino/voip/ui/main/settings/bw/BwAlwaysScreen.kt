/*
 * Edits a call forwarding setting taken from the module's callForwardingAlways. On a fresh start
 * the screen gives that value to the presenter as a working copy. It then mirrors the presenter's
 * active flag, phone number and ring splash flag into switches and a text row. Clicks go to
 * presenter setters and come back through updateUI, and the presenter can also ask for a refresh
 * with UPDATE_UI events while subscribed between onStart and onStop.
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
import com.lanvino.voip.databinding.BwAlwaysLayoutBinding

class BwAlwaysScreen : AbstractScreen<BwAlwaysPresenter, BwAlwaysLayoutBinding>() {
    // Present in saved state so the presenter's edited copy is not reloaded from the module
    private val BW_SAVED_KEY: String = "BW_SAVED_KEY"

    /**
     * Looked up from BriaGraph on every access. onCreate asserts that the module and its
     * callForwardingAlways are non-null, so either being null throws there.
     */
    private val broadworksModule: BroadworksModule?
        get() = BriaGraph.getBroadWorksModule()

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): BwAlwaysLayoutBinding {
        return BwAlwaysLayoutBinding.inflate(inflater)
    }

    override fun getTitle(): String {
        return getString(R.string.t_call_forward_always)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        if (event.type == BwAlwaysPresenter.Events.UPDATE_UI) {
            updateUI()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restore, the key written by onSaveState is present and the presenter keeps its
        // edits. This must run before updateUI so the widgets show the loaded values.
        if (savedInstanceState == null || !savedInstanceState.containsKey(BW_SAVED_KEY)) {
            presenter.setNewTemp(broadworksModule!!.callForwardingAlways!!)
        }
        updateUI()
        // The row click flips the switch itself, then sends the new state to the presenter.
        // updateUI follows because the phone number row is visible only while active.
        binding.bwAlwaysActivContainetId.onClick { binding.bwActivSwitchId.toggle()
            presenter.setActiveEnabled(binding.bwActivSwitchId.isChecked())
            updateUI() }
        // Ring splash has no effect on visibility, so no updateUI call follows.
        binding.bwAlwaysPhoneRingSplashContainterId.onClick { binding.bwAlwaysRingSplashSwitchId.toggle()
            presenter.setRingSplashEnabled(binding.bwAlwaysRingSplashSwitchId.isChecked()) }
        binding.bwAlwaysPhoneNumberContainerId.onClick { showDialog(PHONE_ITEM_DIALOG) }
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
     * With active false the phone number row is GONE, even if a number is stored.
     */
    private fun updateUI() {
        binding.bwActivSwitchId.setChecked(presenter.isActivEnabled())
        binding.bwAlwaysPhoneNumberDesc.setText(presenter.getPhoneNumber())
        binding.bwAlwaysRingSplashSwitchId.setChecked(presenter.isRingSplashEnabled())

        binding.bwAlwaysPhoneNumberContainerId.setVisibility(
            if (presenter.isActivEnabled()) View.VISIBLE else View.GONE)
    }

    protected override fun createDialog(id: Int, bnd: Bundle?): Dialog? {
        if (id == PHONE_ITEM_DIALOG) {
            // The field starts with the number currently shown, which updateUI set from the
            // presenter.
            var et: EditText = EditText(activity)
            et.setText(binding.bwAlwaysPhoneNumberDesc.text.toString())
            showKeyboard(et)
            // The dialog is not cancelable, so only Cancel or OK close it. OK with a non-empty
            // entry stores and shows it. An empty entry leaves the number unchanged, shows a toast
            // and dismisses the dialog.
            return AlertDialog.Builder(activity).setView(et)
                .setNegativeButton(R.string.tCancel, null)
                .setPositiveButton(
                    R.string.tOk
                ) { dialog, which ->
                    if (et.getText() != null && et.getText().length != 0) {
                        presenter.setPhoneNumber(et.getText().toString())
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
        // createDialog calls this before the dialog is shown, so the keyboard request is posted
        // 250 ms after focus is requested.
        post(Runnable {
            val inputMgr: InputMethodManager = activity
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMgr.showSoftInput(et, 0)
        }, 250)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // onCreate checks only that the key is present; the stored 0 is never read.
        outState.putInt(BW_SAVED_KEY, 0)
    }

    override fun getPresenterClass(): Class<out BwAlwaysPresenter> {
        return BwAlwaysPresenter::class.java
    }

    companion object {
        /**
         * Id passed to showDialog and matched in createDialog to build the phone number dialog.
         */
        private val PHONE_ITEM_DIALOG: Int = 0xa00034
    }
}
