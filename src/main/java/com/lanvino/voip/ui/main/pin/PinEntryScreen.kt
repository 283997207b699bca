/*
 * Checks the PIN through PinEntryPresenter, which marks it as entered for this run when it
 * matches. A match replies PIN_ENTRY_RESULT true; a mismatch clears the field and shows the
 * wrong-PIN toast.
 */
package com.lanvino.voip.ui.main.pin

import android.os.Bundle
import android.view.LayoutInflater
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.databinding.PinEntryScreenBinding

/**
 * Asks for the PIN. In pin_entry_mode 2 (check) a right PIN replies PIN_ENTRY_RESULT true; a wrong
 * one is refused and the screen stays.
 */
class PinEntryScreen : AbstractScreen<PinEntryPresenter, PinEntryScreenBinding>() {
    override fun getPresenterClass() = PinEntryPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = PinEntryScreenBinding.inflate(inflater)

    override fun getTitle() = getString(R.string.tPinEntryHint)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.pinEntryOk.onClick {
            // The mode is tested first, so checkPin runs only in mode 2. In any other mode the
            // else branch runs, even for the right PIN.
            if (arguments.getInt("pin_entry_mode") == 2 && presenter.checkPin(binding.pinEntryField.text.toString())) {
                reply(Bundle().apply { putBoolean("PIN_ENTRY_RESULT", true) })
            } else {
                binding.pinEntryField.text.clear()
                toastShort(R.string.tPinWrong)
            }
        }
    }
}
