/*
 * Shows a settings screen where a username, password and chosen account are edited for a
 * presenter. Tapping a row opens either a child chooser screen for a result or a text-input dialog
 * identified by an integer id. Dialogs are built in createDialog by id, write the entered text to
 * the presenter, then dismiss themselves and refresh. updateUI copies the presenter's three values
 * into the description views, and runs after onCreate, after each dialog's OK button and when the
 * chooser screen sends a message back.
 */
package com.lanvino.voip.ui.main.settings.bw

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.R
import com.lanvino.voip.databinding.BwAccountLayoutBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList

class BwAccountScreen : AbstractScreen<BwAccountPresenter, BwAccountLayoutBinding>() {

    companion object {
        /**
         * Ids passed to showDialog and dismissDialog and matched in createDialog; each id maps to
         * exactly one dialog below.
         */
        private const val BW_USERNAME_INPUT_DIALOG = 10485810
        private const val BW_PASSWORD_INPUT_DIALOG = 10485811
    }

    override fun getPresenterClass(): Class<out BwAccountPresenter> = BwAccountPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): BwAccountLayoutBinding {
        return BwAccountLayoutBinding.inflate(inflater)
    }

    override fun getTitle(): String = getString(R.string.tAccount)

    override fun onPresenterEvent(event: PresenterEvent) {
        TODO("Not yet implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The chooser's answer is not returned here; it arrives through onNewMessage, which
        // refreshes the descriptions.
        binding.bwAccountContainter.onClick {
            showScreenForResult(EMainScreenList.BW_ACCOUNT_CHOOSE_SCREEN)
        }
        binding.bwAccountUsernameContainter.onClick {
            showDialog(BW_USERNAME_INPUT_DIALOG)
        }
        binding.bwAccountPasswordContainter.onClick {
            showDialog(BW_PASSWORD_INPUT_DIALOG)
        }
        // Fills the three descriptions once at start so they show stored values before any edit.
        updateUI()
    }

    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog {
        // Only the chooser screen gets a holder dialog with style 2 and the given bundle; any
        // other screen falls back to the base behavior.
        if (whichScreen === EMainScreenList.BW_ACCOUNT_CHOOSE_SCREEN) {
            return ScreenHolderDialog.builder(activity)
                .screen(whichScreen)
                .style(2)
                .bundle(data)
                .build()
        } else {
            return super.createDialogForResult(whichScreen, data)
        }
    }

    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        super.onNewMessage(message, sender)
        // Refreshes only for messages from the chooser, the one screen here that can change the
        // account shown.
        if (sender === EMainScreenList.BW_ACCOUNT_CHOOSE_SCREEN) {
            updateUI()
        }
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        return when (which) {
            BW_USERNAME_INPUT_DIALOG -> {
                // A new field is built each time the dialog is created, prefilled with the
                // presenter's current username.
                val text = EditText(activity)
                text.setText(presenter.getBWUsername())
                showKeyboard(text)
                AlertDialog.Builder(activity)
                    .setView(text)
                    .setNegativeButton(R.string.tCancel, null)
                    .setPositiveButton(R.string.tOk) { _, _ ->
                        presenter.setBWUsername(text.getText().toString())
                        // The value is stored before the refresh, so the description posted by
                        // updateUI shows the new username; setCancelable(false) leaves the two
                        // buttons as the only way to close.
                        dismissDialog(BW_USERNAME_INPUT_DIALOG)
                        updateUI()
                    }
                    .setCancelable(false)
                    .create()
            }
            BW_PASSWORD_INPUT_DIALOG -> {
                val text = EditText(activity)
                // Password input type plus the transformation method mask the typed characters in
                // this field.
                text.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                text.setText(presenter.getBWPassword())
                text.setTransformationMethod(PasswordTransformationMethod.getInstance())
                showKeyboard(text)
                AlertDialog.Builder(activity)
                    .setView(text)
                    .setNegativeButton(R.string.tCancel, null)
                    .setPositiveButton(R.string.tOk) { _, _ ->
                        presenter.setBWPassword(text.getText().toString())
                        dismissDialog(BW_PASSWORD_INPUT_DIALOG)
                        updateUI()
                    }
                    .setCancelable(false)
                    .create()
            }
            else -> super.createDialog(which, data)
        }
    }

    /**
     * Called before the dialog is created, so focus is set now and the soft keyboard request is
     * posted 250 ms later, after the dialog holding the field can be shown.
     */
    private fun showKeyboard(toFocus: EditText) {
        toFocus.requestFocus()
        post(Runnable {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(toFocus, 0)
        }, 250)
    }

    private fun updateUI() {
        // Posted rather than run at once, and the presenter getters are read when the runnable
        // runs, so values stored just before the call are the ones displayed.
        post(Runnable {
            binding.bwUsernameDesc.setText(presenter.getBWUsername())
            binding.bwPasswordDesc.setText(presenter.getBWPassword())
            binding.bwChooseDesc.setText(presenter.getBWAccountName())
        })
    }
}
