/*
 * Backs a settings screen for the Broadworks services: it decides which service screens show,
 * fills list choices, and reads and writes each element's value. The settings screen's framework
 * calls the value methods with an element id. Each method then branches on that id to the matching
 * service object held by broadworksModule, to the app settings, or to the selected account.
 * Changes go into that in-memory service object first and are then sent with the module's matching
 * push call. Changes to the account, user name or password instead trigger a full refetch. Values
 * are written at once by the update methods rather than in a separate save step.
 */
package com.lanvino.voip.ui.main.settings.bw

import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.branding.GuiVisibilityStore
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.controller.settings.gui.IGuiElement
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.broadworks.`object`.BroadWorksAnywhereLocation
import com.lanvino.common.util.broadworks.`object`.SimRingLocation
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.settings.AbstractPreferencePresenter
import java.util.AbstractList
import java.util.EnumMap

class BwSettingsPresenter : AbstractPreferencePresenter() {

    /**
     * Only one validation kind exists, and it is only ever assigned in onCreate below.
     */
    private enum class EValidateMethod {
        PhoneNumber
    }

    enum class Events : IPresenterEventTypeEnum {
        SHOW_MESSAGE_LONG
    }

    /**
     * Maps number-entry elements to the validation kind they need; keyed by enum so lookups index
     * by ordinal.
     */
    private val mValidateMethods = EnumMap<EGuiElement, EValidateMethod>(EGuiElement::class.java)
    /**
     * Each of these getters reads from BriaGraph on every access rather than caching. Repeated
     * uses inside one method, such as the check-then-`!!` pairs below, fetch the object again each
     * time.
     */
    private val settings: Settings
        get() = BriaGraph.settings
    private val accounts: IAccounts
        get() = BriaGraph.accounts
    /**
     * Nullable: every method below checks it, or the service object under it, before reading or
     * writing.
     */
    private val broadworksModule: BroadworksModule?
        get() = BriaGraph.getBroadWorksModule()
    private val guiVisibilityStore: GuiVisibilityStore
        get() = BriaGraph.guiVisibilityStore

    override fun onCreate() {
        super.onCreate()
        // The six elements registered here are the single-value and list-valued number fields:
        // forward-to numbers, the remote office number, and the two location lists.
        mValidateMethods[EGuiElement.BWAnywhereNumbers] = EValidateMethod.PhoneNumber
        mValidateMethods[EGuiElement.BWCFAlwaysNumber] = EValidateMethod.PhoneNumber
        mValidateMethods[EGuiElement.BWCFBusyNumber] = EValidateMethod.PhoneNumber
        mValidateMethods[EGuiElement.BWCFNoAnswerNumber] = EValidateMethod.PhoneNumber
        mValidateMethods[EGuiElement.BWRemoteOfficeNumber] = EValidateMethod.PhoneNumber
        mValidateMethods[EGuiElement.BWSimultaneousRingNumbers] = EValidateMethod.PhoneNumber
    }

    override fun getSettingsThatInfluenceVisibilities(): Set<Any> {
        // Returns a fresh empty set, so this presenter declares no settings whose change affects
        // element visibility.
        return HashSet()
    }

    /**Starting visibilities of the GUI elements, taken from the GuiVisibilityStore.*/
    override fun getVisibilities(): Map<EGuiElement, EGuiVisibility> {
        // Returned as is; per-element checks in getPreferenceVisibility then refine the result.
        return guiVisibilityStore.guiVisibilities
    }

    /**Hides the screens of BroadWorks services that the server does not support.
     * @param preference element to query.
     * @return the visibility of the preference.
     */
    override fun getPreferenceVisibility(preference: IGuiElement): EGuiVisibility {
        // Starts from the base visibility and can only lower it to Hidden, never raise it. For
        // example, if the server does not report "Remote Office", BroadworksRemoteOffice becomes
        // Hidden. Elements not listed keep the base value.
        var def = super.getPreferenceVisibility(preference)
        if (preference === EGuiElement.BroadworksAnywhere) {
            // Each service name is passed as a literal to isServiceSupported; the branch for each
            // element must use the name matching its service.
            if (!broadworksModule!!.isServiceSupported("BroadWorks Anywhere")) {
                def = EGuiVisibility.Hidden
            }
        } else if (preference === EGuiElement.BroadworksCallForwardAlways) {
            if (!broadworksModule!!.isServiceSupported("Call Forwarding Always")) {
                def = EGuiVisibility.Hidden
            }
        } else if (preference === EGuiElement.BroadworksCallForwardBusy) {
            if (!broadworksModule!!.isServiceSupported("Call Forwarding Busy")) {
                def = EGuiVisibility.Hidden
            }
        } else if (preference === EGuiElement.BroadworksCallForwardNoAnswer) {
            if (!broadworksModule!!.isServiceSupported("Call Forwarding No Answer")) {
                def = EGuiVisibility.Hidden
            }
        } else if (preference === EGuiElement.BroadworksDoNotDisturb) {
            if (!broadworksModule!!.isServiceSupported("Do Not Disturb")) {
                def = EGuiVisibility.Hidden
            }
        } else if (preference === EGuiElement.BroadworksRemoteOffice) {
            if (!broadworksModule!!.isServiceSupported("Remote Office")) {
                def = EGuiVisibility.Hidden
            }
        } else if (preference === EGuiElement.BroadworksSimultaneousRing) {
            if (!broadworksModule!!.isServiceSupported("Simultaneous Ring Personal")) {
                def = EGuiVisibility.Hidden
            }
        }
        return def
    }

    override fun shouldUpdateListPreferenceEntries(listPreference: IGuiElement): Boolean {
        // Only these two lists get custom entries here; any other list is decided by the base
        // class.
        return listPreference === EGuiElement.BWChooseAccount
                || listPreference === EGuiElement.BWCFNoAnswerNumOfRings || super.shouldUpdateListPreferenceEntries(
            listPreference
        )
    }

    override fun updateListPreferenceEntries(
        listPreference: IGuiElement,
        entries: AbstractList<String>,
        entryValues: AbstractList<String>
    ) {
        // entries and entryValues are parallel lists: position i in each describes the same
        // choice, so both are cleared and appended together.
        if (listPreference === EGuiElement.BWChooseAccount) {
            entries.clear()
            entryValues.clear()
            for (account in accounts.accounts) {
                // Disabled accounts are left out, so the chooser shows only enabled accounts. It
                // shows their names and stores their identifiers as values.
                if (account.isEnabled) {
                    entries.add(account.getStr<String>(EAccountSetting.AccountName))
                    entryValues.add(account.identifier)
                }
            }
        } else if (listPreference === EGuiElement.BWCFNoAnswerNumOfRings) {
            entries.clear()
            entryValues.clear()
            // There is no "1": index 0 is "None" and the rest run 2 to 20.
            val ringCounts = arrayOf(
                "None",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10",
                "11",
                "12",
                "13",
                "14",
                "15",
                "16",
                "17",
                "18",
                "19",
                "20"
            )
            // Builds 20 choices. Index 0 shows "None" but stores "0"; every other index stores its
            // own label. For example, index 3 gives label "4" and value "4".
            for (i in ringCounts.indices) {
                entries.add(ringCounts[i])
                if (i == 0) entryValues.add("0")
                else entryValues.add(ringCounts[i])
            }
        }
    }

    /**
     * Returns the number of rows in a dynamic list group. When the service object is missing, the
     * base count is used; when the service exists but its location list is null, the count is 0.
     */
    override fun getDynamicCount(dynamicGroup: IGuiElement): Int {
        if (dynamicGroup === EGuiElement.BWAnywhereNumbers) {
            return if (broadworksModule?.broadWorksAnywhere != null) {
                val locations = broadworksModule!!.broadWorksAnywhere!!.locations
                if (locations != null) locations.getLocationCount()
                else 0
            } else super.getDynamicCount(dynamicGroup)
        } else if (dynamicGroup === EGuiElement.BWSimultaneousRingNumbers) {
            return if (broadworksModule?.simultaneousRingPersonal != null) {
                val simRingLocations = broadworksModule!!.simultaneousRingPersonal!!.simRingLocations
                if (simRingLocations != null)
                    simRingLocations.getSimRingLocationCount()
                else 0
            } else super.getDynamicCount(dynamicGroup)
        }
        return super.getDynamicCount(dynamicGroup)
    }

    override fun addDynamicElement(dynamicGroup: IGuiElement) {
        if (dynamicGroup === EGuiElement.BWAnywhereNumbers) {
        } else if (dynamicGroup === EGuiElement.BWSimultaneousRingNumbers) {
            // Appends a blank location with answer confirmation required to the local list only;
            // nothing is pushed here. The server is only updated when updateStringValue later sets
            // this index's address and calls pushSimultaneousRingPersonal.
            if (broadworksModule?.simultaneousRingPersonal != null) {
                val simRingLocation = SimRingLocation()
                simRingLocation.address = ""
                simRingLocation.setAnswerConfirmationRequired(true)
                val simRingLocations = broadworksModule!!.simultaneousRingPersonal!!.simRingLocations
                simRingLocations?.addSimRingLocation(simRingLocation)
            }
        }
    }

    override fun removeDynamicElement(dynamicGroup: IGuiElement, index: Int) {
        if (dynamicGroup === EGuiElement.BWAnywhereNumbers) {
            if (broadworksModule?.broadWorksAnywhere != null) {
                // The location is read before it is removed. Reading it afterwards at the same
                // index would return the following entry, or none at all.
                val location = broadworksModule!!.broadWorksAnywhere!!.locations!!
                    .getLocation(index)

                if (location != null) {
                    val locations = broadworksModule!!.broadWorksAnywhere!!.locations
                    if (locations != null) locations.removeLocationAt(index)

                    // Removal is applied locally first, then the captured location object is
                    // passed to the module's delete call.
                    broadworksModule?.deleteBWBroadWorksAnywhereLocation(location)
                }
            }
        } else if (dynamicGroup === EGuiElement.BWSimultaneousRingNumbers) {
            if (broadworksModule?.simultaneousRingPersonal != null) {
                val simRingLocations = broadworksModule!!.simultaneousRingPersonal!!.simRingLocations
                // The entry is dropped locally and then the whole simultaneous-ring service is
                // pushed, so the server gets the shortened list.
                simRingLocations?.removeSimRingLocationAt(index)
                broadworksModule?.pushSimultaneousRingPersonal()
            }
        }
    }

    override fun getStringValue(preference: IGuiElement): String {
        // The six service-summary elements show an Active or Inactive label. A missing service
        // object is shown as Inactive, the same as an inactive one.
        if (preference === EGuiElement.BroadworksCallForwardAlways) {
            val callForwardingAlways = broadworksModule?.callForwardingAlways
            if (callForwardingAlways != null) {
                return if (callForwardingAlways.isActive) getString(R.string.t_active) else getString(
                    R.string.t_inactive
                )
            } else {
                return getString(R.string.t_inactive)
            }
        } else if (preference === EGuiElement.BroadworksCallForwardBusy) {
            val callForwardingBusy = broadworksModule?.callForwardingBusy
            if (callForwardingBusy != null) {
                return if (callForwardingBusy.isActive) getString(R.string.t_active) else getString(
                    R.string.t_inactive
                )
            } else {
                return getString(R.string.t_inactive)
            }
        } else if (preference === EGuiElement.BroadworksCallForwardNoAnswer) {
            val callForwardingNoAnswer = broadworksModule?.callForwardingNoAnswer
            if (callForwardingNoAnswer != null) {
                return if (callForwardingNoAnswer.isActive) getString(R.string.t_active) else getString(
                    R.string.t_inactive
                )
            } else {
                return getString(R.string.t_inactive)
            }
        } else if (preference === EGuiElement.BroadworksDoNotDisturb) {
            val dnd = broadworksModule?.dnd
            if (dnd != null) {
                return if (dnd.isActive) getString(R.string.t_active) else getString(R.string.t_inactive)
            } else {
                return getString(R.string.t_inactive)
            }
        } else if (preference === EGuiElement.BroadworksRemoteOffice) {
            val remoteOffice = broadworksModule?.remoteOffice
            if (remoteOffice != null) {
                return if (remoteOffice.isActive) getString(R.string.t_active) else getString(
                    R.string.t_inactive
                )
            } else {
                return getString(R.string.t_inactive)
            }
        } else if (preference === EGuiElement.BroadworksSimultaneousRing) {
            val simultaneousRingPersonal = broadworksModule?.simultaneousRingPersonal
            if (simultaneousRingPersonal != null) {
                return if (simultaneousRingPersonal.isActive) getString(R.string.t_active) else getString(
                    R.string.t_inactive
                )
            } else {
                return getString(R.string.t_inactive)
            }
        } else if (preference === EGuiElement.BWXspServer) {
            // The BWXspServer element is stored under the BroadWorksXsiServer setting, and
            // updateStringValue writes the same key.
            return settings.getStr(ESetting.BroadWorksXsiServer)
        } else if (preference === EGuiElement.BWChooseAccount) {
            // The chooser shows the account name, while updateStringValue compares against the
            // account identifier. The two sides use different account fields.
            if (broadworksModule?.broadWorksAccount != null) {
                return broadworksModule!!.broadWorksAccount!!.getStr<String?>(EAccountSetting.AccountName)!!
            }
        } else if (preference === EGuiElement.BWUsername) {
            if (broadworksModule?.broadWorksAccount != null) {
                return broadworksModule!!.getBWUserName()
            }
        } else if (preference === EGuiElement.BWPassword) {
            if (broadworksModule?.broadWorksAccount != null) {
                return broadworksModule!!.getBWPassword()
            }
        } else if (preference === EGuiElement.BWCFAlwaysNumber) {
            if (broadworksModule?.callForwardingAlways != null) {
                return broadworksModule!!.callForwardingAlways!!.forwardToPhoneNumber
            }
        } else if (preference === EGuiElement.BWCFBusyNumber) {
            if (broadworksModule?.callForwardingBusy != null) {
                return broadworksModule!!.callForwardingBusy!!.forwardToPhoneNumber
            }
        } else if (preference === EGuiElement.BWCFNoAnswerNumber) {
            if (broadworksModule?.callForwardingNoAnswer != null) {
                return broadworksModule!!.callForwardingNoAnswer!!.forwardToPhoneNumber
            }
        } else if (preference === EGuiElement.BWCFNoAnswerNumOfRings) {
            if (broadworksModule?.callForwardingNoAnswer != null) {
                // numberOfRings is returned as stored; for the list above, that string must be one
                // of the entry values "0" or "2" to "20".
                return broadworksModule!!.callForwardingNoAnswer!!.numberOfRings
            }
        } else if (preference === EGuiElement.BWRemoteOfficeNumber) {
            if (broadworksModule?.remoteOffice != null) {
                return broadworksModule!!.remoteOffice!!.remoteOfficeNumber
            }
        }
        // Any element not handled above, or one whose service or account is missing, reads as an
        // empty string. The base implementation is not consulted.
        return ""
    }

    /**
     * Returns the text of one row in a dynamic group: the phone number for Anywhere, the address
     * for simultaneous ring. Other groups defer to the base class.
     */
    override fun getStringValue(dynamicGroup: IGuiElement, index: Int): String {
        if (dynamicGroup === EGuiElement.BWAnywhereNumbers) {
            if (broadworksModule?.broadWorksAnywhere != null) {
                val location = broadworksModule!!.broadWorksAnywhere!!.locations!!
                    .getLocation(index)
                // The index comes from the framework and is expected to be below getDynamicCount
                // for the same group.
                return location!!.phoneNumber
            }
        } else if (dynamicGroup === EGuiElement.BWSimultaneousRingNumbers) {
            if (broadworksModule?.simultaneousRingPersonal != null) {
                val simRingLocation = broadworksModule!!.simultaneousRingPersonal!!.simRingLocations!!
                    .getSimRingLocation(index)
                return simRingLocation!!.address
            }
        }
        return super.getStringValue(dynamicGroup, index)
    }

    /**
     * Every Broadworks toggle reads false when its service object is missing, and so does any
     * element not handled here. Only the enterprise-call toggle comes from app settings.
     */
    override fun getBoolValue(preference: IGuiElement): Boolean {
        if (preference === EGuiElement.BWEnterpriseCallsEnabled) {
            return settings.getBool(ESetting.BroadWorksEnterpriseCall)
        } else if (preference === EGuiElement.BWAnywhereEnabled) {
            if (broadworksModule?.broadWorksAnywhere != null) {
                // The BWAnywhereEnabled switch maps to the alert-all-locations flag for
                // click-to-dial calls, not to a separate enabled flag.
                return broadworksModule!!.broadWorksAnywhere!!.isAlertAllLocationsForClickToDialCalls
            } else return false
        } else if (preference === EGuiElement.BWCFAlwaysEnabled) {
            if (broadworksModule?.callForwardingAlways != null) {
                return broadworksModule!!.callForwardingAlways!!.isActive
            } else return false
        } else if (preference === EGuiElement.BWCFAlwaysRingSplash) {
            if (broadworksModule?.callForwardingAlways != null) {
                return broadworksModule!!.callForwardingAlways!!.isRingSplash
            } else return false
        } else if (preference === EGuiElement.BWCFBusyEnabled) {
            if (broadworksModule?.callForwardingBusy != null) {
                return broadworksModule!!.callForwardingBusy!!.isActive
            } else return false
        } else if (preference === EGuiElement.BWCFNoAnswerEnabled) {
            if (broadworksModule?.callForwardingNoAnswer != null) {
                return broadworksModule!!.callForwardingNoAnswer!!.isActive
            } else return false
        } else if (preference === EGuiElement.BWDndEnabled) {
            if (broadworksModule?.dnd != null) {
                return broadworksModule!!.dnd!!.isActive
            } else return false
        } else if (preference === EGuiElement.BWDndRingSplash) {
            if (broadworksModule?.dnd != null) {
                return broadworksModule!!.dnd!!.isRingSplash
            } else return false
        } else if (preference === EGuiElement.BWRemoteOfficeEnabled) {
            if (broadworksModule?.remoteOffice != null) {
                return broadworksModule!!.remoteOffice!!.isActive
            } else return false
        } else if (preference === EGuiElement.BWSimultaneousRingEnabled) {
            if (broadworksModule?.simultaneousRingPersonal != null) {
                return broadworksModule!!.simultaneousRingPersonal!!.isActive
            } else return false
        } else if (preference === EGuiElement.BWSimultaneousRingDoNotRingOnCall) {
            if (broadworksModule?.simultaneousRingPersonal != null) {
                // The service stores a text value, so the switch is derived by comparing it,
                // ignoring case, with the current localized resource text. updateBoolValue writes
                // that same resource text, so a value set here reads back true as long as the
                // resource text is unchanged.
                return broadworksModule!!.simultaneousRingPersonal!!.incomingCalls.equals(
                    getString(R.string.t_do_not_ring_if_i_am_already_on_call),
                    ignoreCase = true
                )
            } else return false
        }
        return false
    }

    /**
     * Each branch changes one field and then sends only that service. The base updateStringValue
     * at the end runs for every element, handled or not.
     */
    override fun updateStringValue(preference: IGuiElement, value: String) {
        if (preference === EGuiElement.BWXspServer) {
            settings.set(ESetting.BroadWorksXsiServer, value)
        } else if (preference === EGuiElement.BWChooseAccount) {
            // Switching to the account already in use does nothing. A different identifier is
            // saved as BroadWorksAccountId, and then every service is fetched again for the new
            // account.
            if (broadworksModule?.broadWorksAccount != null && broadworksModule!!.broadWorksAccount!!.identifier != value) {
                settings.set(ESetting.BroadWorksAccountId, value)
                broadworksModule?.fetchAllBroadworksData()
            }
        } else if (preference === EGuiElement.BWUsername) {
            if (broadworksModule?.broadWorksAccount != null) {
                // Credentials are written into the current account's data, then everything is
                // refetched so the services are loaded with the new credentials.
                broadworksModule!!.broadWorksAccount!!.data.set(EAccountSetting.BwUserName, value)
                broadworksModule?.fetchAllBroadworksData()
            }
        } else if (preference === EGuiElement.BWPassword) {
            if (broadworksModule?.broadWorksAccount != null) {
                broadworksModule!!.broadWorksAccount!!.data.set(EAccountSetting.BwPassword, value)
                broadworksModule?.fetchAllBroadworksData()
            }
        } else if (preference === EGuiElement.BWCFAlwaysNumber) {
            if (broadworksModule?.callForwardingAlways != null) {
                broadworksModule!!.callForwardingAlways!!.forwardToPhoneNumber = value
                broadworksModule?.pushCallForwardingAlways()
            }
        } else if (preference === EGuiElement.BWCFBusyNumber) {
            if (broadworksModule?.callForwardingBusy != null) {
                broadworksModule!!.callForwardingBusy!!.forwardToPhoneNumber = value
                broadworksModule?.pushCallForwardingBusy()
            }
        } else if (preference === EGuiElement.BWCFNoAnswerNumber) {
            if (broadworksModule?.callForwardingNoAnswer != null) {
                broadworksModule!!.callForwardingNoAnswer!!.forwardToPhoneNumber = value
                // The number and the ring count both belong to the no-answer service, so each
                // change pushes that whole service.
                broadworksModule!!.pushCallForwardingNoAnswer()
            }
        } else if (preference === EGuiElement.BWCFNoAnswerNumOfRings) {
            if (broadworksModule?.callForwardingNoAnswer != null) {
                broadworksModule!!.callForwardingNoAnswer!!.numberOfRings = value
                broadworksModule!!.pushCallForwardingNoAnswer()
            }
        } else if (preference === EGuiElement.BWRemoteOfficeNumber) {
            if (broadworksModule?.remoteOffice != null) {
                broadworksModule!!.remoteOffice!!.remoteOfficeNumber = value
                broadworksModule?.pushRemoteOffice()
            }
        }
        super.updateStringValue(preference, value)
    }

    /**
     * For Anywhere numbers, an index inside the list changes that location's number and pushes the
     * service; an index past its end creates a new location on the server with fixed flags.
     */
    override fun updateStringValue(dynamicGroup: IGuiElement, index: Int, value: String) {
        if (dynamicGroup === EGuiElement.BWAnywhereNumbers) {
            if (broadworksModule?.broadWorksAnywhere != null) {
                // A null location list is treated the same as an index past the end, which creates
                // a new location.
                val existing = broadworksModule!!.broadWorksAnywhere!!.locations?.getLocation(index)
                if (existing != null) {
                    existing.phoneNumber = value
                    broadworksModule?.pushBroadWorksAnywhere()
                    return
                }
                val location = BroadWorksAnywhereLocation()
                location.isActive = true
                location.phoneNumber = value
                location.description = "BroadWorks anywhere location created from Bria Android for BroadWorks."
                location.isUseDiversionInhibitor = false
                location.isAnswerConfirmationRequired = false
                location.isBroadworksCallControl = false

                // A new location is only sent through the module's create call; it is not added to
                // the local list here.
                broadworksModule?.createBWBroadWorksAnywhereLocation(location)
            }
        } else if (dynamicGroup === EGuiElement.BWSimultaneousRingNumbers) {
            if (broadworksModule?.simultaneousRingPersonal != null) {
                val simRingLocation = broadworksModule!!.simultaneousRingPersonal!!.simRingLocations!!
                    .getSimRingLocation(index)
                // Expects the row to already exist, normally added by addDynamicElement, before
                // its address is set and the whole service is pushed.
                simRingLocation!!.address = value
                broadworksModule?.pushSimultaneousRingPersonal()
            }
        }
    }

    /**
     * Mirrors updateStringValue: the field is changed on the service object, that service is
     * pushed, and the base method runs last for every element.
     */
    override fun updateBoolValue(preference: IGuiElement, value: Boolean) {
        if (preference === EGuiElement.BWEnterpriseCallsEnabled) {
            settings.set(ESetting.BroadWorksEnterpriseCall, value)
        } else if (preference === EGuiElement.BWAnywhereEnabled) {
            if (broadworksModule?.broadWorksAnywhere != null) {
                broadworksModule!!.broadWorksAnywhere!!.isAlertAllLocationsForClickToDialCalls = value
                broadworksModule?.pushBroadWorksAnywhere()
            }
        } else if (preference === EGuiElement.BWCFAlwaysEnabled) {
            if (broadworksModule?.callForwardingAlways != null) {
                broadworksModule!!.callForwardingAlways!!.isActive = value
                broadworksModule?.pushCallForwardingAlways()
            }
        } else if (preference === EGuiElement.BWCFAlwaysRingSplash) {
            if (broadworksModule?.callForwardingAlways != null) {
                broadworksModule!!.callForwardingAlways!!.isRingSplash = value
                broadworksModule?.pushCallForwardingAlways()
            }
        } else if (preference === EGuiElement.BWCFBusyEnabled) {
            if (broadworksModule?.callForwardingBusy != null) {
                broadworksModule!!.callForwardingBusy!!.isActive = value
                broadworksModule?.pushCallForwardingBusy()
            }
        } else if (preference === EGuiElement.BWCFNoAnswerEnabled) {
            if (broadworksModule?.callForwardingNoAnswer != null) {
                broadworksModule!!.callForwardingNoAnswer!!.isActive = value
                broadworksModule!!.pushCallForwardingNoAnswer()
            }
        } else if (preference === EGuiElement.BWDndEnabled) {
            if (broadworksModule?.dnd != null) {
                broadworksModule!!.dnd!!.isActive = value
                broadworksModule!!.pushDnd()
            }
        } else if (preference === EGuiElement.BWDndRingSplash) {
            if (broadworksModule?.dnd != null) {
                broadworksModule!!.dnd!!.isRingSplash = value
                broadworksModule!!.pushDnd()
            }
        } else if (preference === EGuiElement.BWRemoteOfficeEnabled) {
            if (broadworksModule?.remoteOffice != null) {
                broadworksModule!!.remoteOffice!!.isActive = value
                broadworksModule?.pushRemoteOffice()
            }
        } else if (preference === EGuiElement.BWSimultaneousRingEnabled) {
            if (broadworksModule?.simultaneousRingPersonal != null) {
                broadworksModule!!.simultaneousRingPersonal!!.isActive = value
                broadworksModule?.pushSimultaneousRingPersonal()
            }
        } else if (preference === EGuiElement.BWSimultaneousRingDoNotRingOnCall) {
            if (broadworksModule?.simultaneousRingPersonal != null) {
                // Stores the localized resource text rather than a flag. true gives the
                // do-not-ring text; false gives the ring-for-all text.
                broadworksModule!!.simultaneousRingPersonal!!.incomingCalls = getString(
                    if (value) R.string.t_do_not_ring_if_i_am_already_on_call
                    else R.string.t_ring_for_all_incoming_calls
                )
                broadworksModule?.pushSimultaneousRingPersonal()
            }
        }
        super.updateBoolValue(preference, value)
    }

    /**
     * Enabling a service is checked against its target number, not against the switch value passed
     * in. For example, turning on BWCFBusyEnabled while the busy number is empty gives an invalid
     * result with an "enter phone number" message. A missing service also counts as empty, because
     * getStringValue returns "" for it.
     */
    override fun validate(preference: IGuiElement, value: Any): ValidateResult {
        if (preference is EGuiElement) {
            when (preference) {
                EGuiElement.BWCFAlwaysEnabled -> return validatePhoneNumber(
                    getStringValue(EGuiElement.BWCFAlwaysNumber)
                )

                EGuiElement.BWCFBusyEnabled -> return validatePhoneNumber(
                    getStringValue(EGuiElement.BWCFBusyNumber)
                )

                EGuiElement.BWCFNoAnswerEnabled -> return validatePhoneNumber(
                    getStringValue(EGuiElement.BWCFNoAnswerNumber)
                )

                EGuiElement.BWRemoteOfficeEnabled -> return validatePhoneNumber(
                    getStringValue(EGuiElement.BWRemoteOfficeNumber)
                )

                // The simultaneous-ring check passes whatever getSimRingLocation() returns with no
                // index. validatePhoneNumber then judges it by its type.
                EGuiElement.BWSimultaneousRingEnabled -> return validatePhoneNumber(
                    broadworksModule!!.simultaneousRingPersonal!!.simRingLocations!!
                        .getSimRingLocation()
                )
                else -> {}
            }
        }

        // Elements without a case here, and any value that is not an EGuiElement, use the base
        // validation.
        return super.validate(preference, value)
    }

    /**
     * Marks the result invalid only for an empty String or an empty Array. Any other value,
     * including null or a non-empty array, leaves the result as constructed.
     */
    private fun validatePhoneNumber(value: Any?): ValidateResult {
        val result = ValidateResult()

        if (value is String && TextUtils.isEmpty(value)) {
            result.valid = false
            // The message fills the tEnterThe template with the tEnterPhoneNumber text.
            result.message = getString(R.string.tEnterThe, getString(R.string.tEnterPhoneNumber))
        } else if (value is Array<*>) {
            if (value.isEmpty()) {
                result.valid = false
                result.message = getString(R.string.tEnterThe, getString(R.string.tEnterPhoneNumber))
            }
        }

        return result
    }

    //region NOT USING METHODS
    override fun prepareData() {}

    /**
     * Both load and save hooks are empty, because values are read on demand and written
     * immediately by the get and update methods above.
     */
    override fun saveData() {}
    //endregion
}
