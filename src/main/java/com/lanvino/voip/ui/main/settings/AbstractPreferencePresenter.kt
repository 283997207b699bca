/*
 * Base for presenters behind preference screens. Subclasses must supply the settings that affect
 * visibility, the visibility map, prepareData and saveData, and override only the accessors their
 * elements use. Accessors left as they are read as empty string, false or zero dynamic entries,
 * ignore updates, and validate returns a default ValidateResult.
 */
package com.lanvino.voip.ui.main.settings

import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.controller.settings.gui.IGuiElement
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.voip.ui.main.settings.bw.ValidateResult
import java.util.AbstractList

/**
 * The values, visibilities and validation behind a preference screen. Elements are single values
 * (string or bool), list choices, or dynamic groups of string entries.
 */
abstract class AbstractPreferencePresenter : AbstractPresenter() {

    /** Settings whose change makes the screen recompute visibilities. */
    abstract fun getSettingsThatInfluenceVisibilities(): Set<Any>

    abstract fun getVisibilities(): Map<EGuiElement, EGuiVisibility>

    /**
     * An element missing from the map counts as Visible, so a subclass lists only the elements it
     * hides or changes.
     */
    open fun getPreferenceVisibility(preference: IGuiElement): EGuiVisibility =
        getVisibilities()[preference] ?: EGuiVisibility.Visible

    open fun shouldUpdateListPreferenceEntries(listPreference: IGuiElement) = false

    open fun updateListPreferenceEntries(listPreference: IGuiElement, entries: AbstractList<String>, entryValues: AbstractList<String>) {}

    open fun getDynamicCount(dynamicGroup: IGuiElement) = 0

    open fun addDynamicElement(dynamicGroup: IGuiElement) {}

    open fun removeDynamicElement(dynamicGroup: IGuiElement, index: Int) {}

    open fun getStringValue(preference: IGuiElement) = ""

    /**
     * Entries of a dynamic group are addressed by index, and the base count of 0 means a group has
     * no entries until a subclass says otherwise.
     */
    open fun getStringValue(dynamicGroup: IGuiElement, index: Int) = ""

    open fun getBoolValue(preference: IGuiElement) = false

    open fun updateStringValue(preference: IGuiElement, value: String) {}

    open fun updateStringValue(dynamicGroup: IGuiElement, index: Int, value: String) {}

    open fun updateBoolValue(preference: IGuiElement, value: Boolean) {}

    open fun validate(preference: IGuiElement, value: Any) = ValidateResult()

    abstract fun prepareData()

    abstract fun saveData()

    /**
     * Strings are resolved through the application context, so a presenter can format messages
     * without an activity.
     */
    protected fun getString(resId: Int, vararg args: Any): String = BriaGraph.application.getString(resId, *args)
}
