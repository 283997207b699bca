/*
 * Builds the BroadWorks settings list by hand as plain rows in one container and redraws the whole
 * list after every change instead of updating single rows. Switch rows flip the presenter's
 * boolean on tap, text rows and number rows open one shared edit dialog, and number groups also
 * get remove and add rows. The element and callback of the row being edited are kept in two
 * fields, set just before the dialog is shown and read when its OK button is pressed.
 */
package com.lanvino.voip.ui.main.settings.bw

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.ICoordinator
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.R
import com.lanvino.voip.databinding.BwSettingsLayoutBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList

/**
 * The BroadWorks settings: XSI server, account and enterprise calls, then one section per service,
 * hidden when the server does not offer it. Each row is tagged with its element (number rows with
 * "ELEMENT:index", their remove buttons with "ELEMENT:remove:index", add rows with "ELEMENT:add").
 */
class BwSettingsScreen : AbstractScreen<BwSettingsPresenter, BwSettingsLayoutBinding>() {
    private val list get() = binding.bwSettingsList

    override fun getPresenterClass() = BwSettingsPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = BwSettingsLayoutBinding.inflate(inflater)

    override fun getTitle() = getString(R.string.tHomeBroadWorks)

    override fun onStart(stateBundle: Bundle?) {
        super.onStart(stateBundle)
        render()
    }

    /**
     * Clears and rebuilds every row from the presenter's current values, so a redraw always shows
     * the stored state, including after a refused change.
     */
    fun render() {
        list.removeAllViews()
        stringRow(EGuiElement.BWXspServer)
        // Shows the chosen account as the summary and opens the account screen on tap.
        row(EGuiElement.BWChooseAccount, presenter.getStringValue(EGuiElement.BWChooseAccount)) { open(EMainScreenList.BW_ACCOUNT_SCREEN) }
        boolRow(EGuiElement.BWEnterpriseCallsEnabled)
        section(EGuiElement.BroadworksAnywhere) {
            boolRow(EGuiElement.BWAnywhereEnabled)
            numbers(EGuiElement.BWAnywhereNumbers)
        }
        section(EGuiElement.BroadworksCallForwardAlways, EMainScreenList.BW_ALWAYS_SCREEN)
        section(EGuiElement.BroadworksCallForwardBusy, EMainScreenList.BW_BUSY_SCREEN)
        section(EGuiElement.BroadworksCallForwardNoAnswer, EMainScreenList.BW_NO_ANSWER_SCREEN)
        section(EGuiElement.BroadworksDoNotDisturb) {
            boolRow(EGuiElement.BWDndEnabled)
            boolRow(EGuiElement.BWDndRingSplash)
        }
        section(EGuiElement.BroadworksRemoteOffice) {
            boolRow(EGuiElement.BWRemoteOfficeEnabled)
            stringRow(EGuiElement.BWRemoteOfficeNumber)
        }
        section(EGuiElement.BroadworksSimultaneousRing) {
            boolRow(EGuiElement.BWSimultaneousRingEnabled)
            boolRow(EGuiElement.BWSimultaneousRingDoNotRingOnCall)
            numbers(EGuiElement.BWSimultaneousRingNumbers)
        }
    }

    private fun open(screen: IScreenEnum) = (activity.rootScreen as ICoordinator).flow().goTo(screen)

    /**
     * The header row opens a screen only when one is given; its rows callback adds rows under it
     * and is skipped together with the header when the server hides the section.
     */
    private fun section(header: EGuiElement, opens: IScreenEnum? = null, rows: () -> Unit = {}) {
        if (presenter.getPreferenceVisibility(header) == EGuiVisibility.Hidden) return
        // row returns the inner text column, whose first child is always the title TextView, so
        // the cast here is sound and only the title is made bold.
        row(header, presenter.getStringValue(header), onClick = if (opens == null) null else ({ open(opens) }))
            .getChildAt(0).let { (it as TextView).setTypeface(null, android.graphics.Typeface.BOLD) }
        rows()
    }

    /**
     * The tag defaults to the element itself; number rows pass a string tag instead. A row with a
     * null onClick gets no click handler.
     */
    private fun row(element: EGuiElement, summary: String?, trailing: View? = null, tag: Any = element, onClick: (() -> Unit)?): LinearLayout {
        val padding = activity.resources.getDimensionPixelOffset(R.dimen.margin)
        val texts = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply { text = getString(element.title); textSize = 16f })
            if (!summary.isNullOrEmpty()) addView(TextView(activity).apply { text = summary })
        }
        val row = LinearLayout(activity).apply {
            this.tag = tag
            setPadding(padding, padding / 2, padding, padding / 2)
            addView(texts, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            trailing?.let { addView(it) }
            onClick?.let { action -> onClick { action() } }
        }
        list.addView(row)
        return texts
    }

    /**
     * The switch is not clickable, so a tap reaches the row's handler, which decides the new value
     * from the presenter rather than from the switch.
     */
    private fun boolRow(element: EGuiElement) {
        val switch = SwitchCompat(activity).apply {
            isChecked = presenter.getBoolValue(element)
            isClickable = false
        }
        row(element, null, switch) {
            val value = !presenter.getBoolValue(element)
            // Only switching a value on is validated; switching off always counts as valid.
            val result = if (value) presenter.validate(element, value) else ValidateResult()
            if (result.valid) presenter.updateBoolValue(element, value) else toastShort(result.message)
            // Redrawing also resets the switch to the stored value when validation failed and a
            // short toast gave the reason.
            render()
        }
    }

    private fun stringRow(element: EGuiElement) = row(element, presenter.getStringValue(element)) {
        edit(presenter.getStringValue(element)) { presenter.updateStringValue(element, it) }
    }

    private fun numbers(group: EGuiElement) {
        for (index in 0 until presenter.getDynamicCount(group)) {
            val remove = TextView(activity).apply {
                text = getString(R.string.t_remove)
                // The index in the tag, like the index the click handler captures, is the position
                // at this render; after a removal the full redraw gives the rows new indices.
                tag = "${group.name}:remove:$index"
                onClick { presenter.removeDynamicElement(group, index); render() }
            }
            row(group, presenter.getStringValue(group, index), remove, "${group.name}:$index") {
                edit(presenter.getStringValue(group, index)) { presenter.updateStringValue(group, index, it) }
            }
        }
        val add = TextView(activity).apply { text = getString(R.string.t_add_number) }
        // The add row opens an empty edit dialog, and the number is added only after OK is
        // pressed.
        row(group, null, add, "${group.name}:add") {
            edit("") {
                val before = presenter.getDynamicCount(group)
                presenter.addDynamicElement(group)
                val count = presenter.getDynamicCount(group)
                // Writes to the new last slot when adding grew the group: with two numbers, before
                // is 2, count becomes 3 and the text goes to index 2.
                presenter.updateStringValue(group, if (count > before) count - 1 else before, it)
            }
        }
    }

    /**
     * Pending edit state shared between edit and the dialog's OK button; each call to edit
     * overwrites both fields.
     */
    private var editText: String = ""
    private var onEdited: (String) -> Unit = {}

    private fun edit(value: String, onDone: (String) -> Unit) {
        editText = value
        onEdited = onDone
        showDialog(EDIT_DIALOG)
    }

    /**
     * Every dialog id except EDIT_DIALOG is left to the base screen.
     */
    override fun createDialog(dialogId: Int, dialogData: Bundle?): Dialog? {
        if (dialogId != EDIT_DIALOG) return super.createDialog(dialogId, dialogData)
        val input = EditText(activity).apply { setText(editText) }
        return AlertDialog.Builder(activity).setView(input)
            .setNegativeButton(R.string.tCancel, null)
            .setPositiveButton(R.string.tOk) { _, _ ->
                onEdited(input.text.toString())
                // Redraws after the callback so the edited value appears in its row's summary.
                render()
            }
            .create()
    }

    companion object {
        private const val EDIT_DIALOG = 1
    }
}
