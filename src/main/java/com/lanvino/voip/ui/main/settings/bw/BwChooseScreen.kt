/*
 * Shows one single-choice list of either BroadWorks accounts or no-answer ring counts, depending
 * on which screen descriptor opened it. The presenter fills two parallel lists, shown labels and
 * stored values, and the row whose label matches the current value starts checked. Tapping an
 * account stores its value through the presenter before replying; tapping a ring count is only
 * replied under KEY_RING, so the caller applies it.
 */
package com.lanvino.voip.ui.main.settings.bw

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.databinding.BwChooseLayoutBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList

/**
 * The account chooser (BW_ACCOUNT_CHOOSE_SCREEN) and the ring chooser (BW_RING_CHOOSE_SCREEN),
 * with entries from BwSettingsPresenter.updateListPreferenceEntries. A chosen account is stored at
 * once; either choice is replied under its key.
 */
class BwChooseScreen : AbstractScreen<BwSettingsPresenter, BwChooseLayoutBinding>() {
    /**
     * Compared by identity against the descriptor this screen was opened with; any other
     * descriptor is treated as the ring chooser.
     */
    private val isAccountChooser get() = mDescriptor === EMainScreenList.BW_ACCOUNT_CHOOSE_SCREEN
    private val element get() = if (isAccountChooser) EGuiElement.BWChooseAccount else EGuiElement.BWCFNoAnswerNumOfRings

    override fun getPresenterClass() = BwSettingsPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = BwChooseLayoutBinding.inflate(inflater)

    override fun getTitle() = getString(if (isAccountChooser) R.string.tAccount else R.string.t_number_of_rings)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entries = ArrayList<String>()
        val values = ArrayList<String>()
        presenter.updateListPreferenceEntries(element, entries, values)
        binding.bwChooseList.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_single_choice, entries)
        // The ring chooser is handed its current value under KEY_RING; without it, the value comes
        // from the presenter. The value is matched against the labels, not the values.
        val current = arguments.getString(KEY_RING) ?: presenter.getStringValue(element)
        binding.bwChooseList.setItemChecked(entries.indexOf(current), true)
        binding.bwChooseList.setOnItemClickListener { _, _, position, _ ->
            if (isAccountChooser) presenter.updateStringValue(element, values[position])
            // values[position] is used, not the label, because entries and values are filled in
            // step by the same presenter call.
            reply(Bundle().apply { putString(if (isAccountChooser) KEY_ACCOUNT else KEY_RING, values[position]) })
        }
    }

    companion object {
        const val KEY_RING = "BW_CHOOSE_RING_KEY"
        const val KEY_ACCOUNT = "BW_CHOOSE_ACCOUNT_KEY"
    }
}
