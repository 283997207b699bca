/*
 * Edits the no-answer call forwarding setting: whether it is active, the number calls go to, and
 * how many rings come first. On a fresh start the screen copies the module's current setting into
 * the presenter's working copy. After that, every change goes through a presenter setter and then
 * updateUI redraws the views from the presenter. The number is typed into an alert dialog, and the
 * ring count comes from a chooser screen opened for result that answers through onNewMessage.
 * Presenter UPDATE_UI events reach this screen only while it is subscribed, between onStart and
 * onStop.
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
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.R
import com.lanvino.voip.databinding.BwNoAnswerLayoutBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList

class BwNoAnswerScreen : AbstractScreen<BwNoAnswerPresenter, BwNoAnswerLayoutBinding>() {

    companion object {
        // Marks saved state so the presenter's temporary copy is not reloaded
        private const val BW_SAVED_KEY = "BW_SAVED_KEY"
        /**
         * Id that showDialog passes in and createDialog matches to build the phone number dialog.
         */
        private const val PHONE_ITEM_DIALOG = 10485840
    }

    /**
     * Read from the graph on every access and may be null, which onCreate does not allow.
     */
    private val broadworksModule: BroadworksModule?
        get() = BriaGraph.getBroadWorksModule()

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = BwNoAnswerLayoutBinding.inflate(inflater)

    override fun getTitle(): String = getString(R.string.t_call_forward_no_answer)

    override fun getPresenterClass() = BwNoAnswerPresenter::class.java

    override fun onPresenterEvent(e: PresenterEvent) {
        when (e.type) {
            BwNoAnswerPresenter.Events.UPDATE_UI -> updateUI()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored screen keeps the presenter's pending edits, because onSaveState always writes
        // the key. The double force-unwrap throws if either the module or its no-answer setting is
        // null.
        if(savedInstanceState == null || !savedInstanceState.containsKey(BW_SAVED_KEY))
            presenter.newTemp = broadworksModule!!.callForwardingNoAnswer!!
        updateUI()

        binding.bwNoAnswerActivContainerId.onClick {
            // Flipping the switch before reading it back sends the new state to the presenter, and
            // updateUI then shows or hides the number row.
            binding.bwNoAnswerActivSwitchId.isChecked = !binding.bwNoAnswerActivSwitchId.isChecked
            presenter.setActiveEnabled(binding.bwNoAnswerActivSwitchId.isChecked)
            updateUI()
        }
        binding.bwNoAnswerPhoneNumberContainerId.onClick { showDialog(PHONE_ITEM_DIALOG) }
        binding.bwNoAnswerRingContainerId.onClick {
            val args = Bundle()
            // Sends the ring text that is shown now under the same key the chooser returns in
            // onNewMessage.
            args.putString("BW_CHOOSE_RING_KEY", binding.bwNoAnswerRingDesc.text.toString())
            showScreenForResult(EMainScreenList.BW_RING_CHOOSE_SCREEN, args)
        }
    }

    override fun onStart(args: Bundle?) {
        super.onStart(args)
        presenter.subscribe(this)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
    }

    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog {
        // Only the ring chooser gets this dialog style; any other screen uses the base dialog.
        if (whichScreen == EMainScreenList.BW_RING_CHOOSE_SCREEN)
            return ScreenHolderDialog.builder(activity)
                .screen(whichScreen)
                .style(5)
                .bundle(data)
                .build()
        return super.createDialogForResult(whichScreen, data)
    }

    private fun updateUI() {
        binding.apply {
            bwNoAnswerActivSwitchId.isChecked = presenter.isActivEnabled
            bwNoAnswerPhoneNumberDesc.text = presenter.phoneNumber
            bwNoAnswerRingDesc.text = presenter.numberOfRings()
            // The forward-to number row shows only while forwarding is active.
            bwNoAnswerPhoneNumberContainerId.visibility = if (presenter.isActivEnabled) View.VISIBLE else View.GONE
        }
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        if (which == PHONE_ITEM_DIALOG) {
            val editText = EditText(activity)
            editText.setText(binding.bwNoAnswerPhoneNumberDesc.text.toString())
            showKeyboard(editText)
            return AlertDialog.Builder(activity)
                .setView(editText)
                .setNegativeButton(R.string.tCancel, null)
                .setPositiveButton(R.string.tOk) { _, _ ->
                    if (!editText.text.isNullOrEmpty()) {
                        presenter.setPhoneNumber(editText.text.toString())
                        updateUI()
                    } else {
                        toastShort(R.string.tInvalidEmptyPhoneNumber)
                        dismissDialog(which)
                    }
                }
                .setCancelable(false)
                .create()
        }
        return super.createDialog(which, data)
    }

    private fun showKeyboard(editText: EditText) {
        editText.requestFocus()
        // The keyboard request runs 250 ms after focus is taken, posted rather than called at
        // once.
        post({
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        }, 250)
    }

    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        super.onNewMessage(message, sender)
        if (sender == EMainScreenList.BW_RING_CHOOSE_SCREEN) {
            // The cast throws if the message has no value under this key.
            val chooseRing = message.getString("BW_CHOOSE_RING_KEY") as String
            presenter.setRing(chooseRing)
            // Refreshes only the ring text, not the whole layout.
            binding.bwNoAnswerRingDesc.text = presenter.numberOfRings()
        }
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // The stored value is never read; onCreate checks only that the key is there.
        outState.putInt(BW_SAVED_KEY, 0)
    }
}
