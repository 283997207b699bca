/*
 * Keeps a local cache of BroadWorks XSI data for one SIP account: the list of available services,
 * one settings object per supported service, and the enterprise directory sorted by user id. Each
 * load or push goes through BroadWorksConnectionManager inside a coroutine launched on the given
 * scope, so methods return before the server replies. Construction attaches an account state
 * observer and starts a full fetch. When the chosen account registers, the observer saves XSI
 * credentials, or provisioning credentials as a fallback, to that account and refetches. Callers
 * edit the public service fields and then call the matching push method to send them.
 */
package com.lanvino.common.controller.broadworks

import android.content.Context
import android.text.TextUtils

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.billing.EBillingItem
import com.lanvino.common.controller.billing.IBillingCtrlActions
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.license.EBaseLicenseType
import com.lanvino.common.controller.license.LicenseUtil
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.Log
import com.lanvino.common.util.broadworks.BroadWorksConnectionManager
import com.lanvino.common.util.broadworks.BroadWorksObjectConversion
import com.lanvino.common.util.broadworks.`object`.BroadWorksAnywhere
import com.lanvino.common.util.broadworks.`object`.BroadWorksAnywhereLocation
import com.lanvino.common.util.broadworks.`object`.BroadworksContact
import com.lanvino.common.util.broadworks.`object`.CallForwardingAlways
import com.lanvino.common.util.broadworks.`object`.CallForwardingBusy
import com.lanvino.common.util.broadworks.`object`.CallForwardingNoAnswer
import com.lanvino.common.util.broadworks.`object`.DoNotDisturb
import com.lanvino.common.util.broadworks.`object`.Location
import com.lanvino.common.util.broadworks.`object`.RemoteOffice
import com.lanvino.common.util.broadworks.`object`.Service
import com.lanvino.common.util.broadworks.`object`.SimultaneousRingPersonal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Exceptions thrown inside launched blocks, such as those from getBWUserName or the network calls,
 * surface in the scope and not to the caller.
 */
class BroadworksModule(private val settings: ISettings<ESetting>,
                       private val context: Context,
                       private val accounts: IAccounts,
                       private val billingCtrl: IBillingCtrlActions,
                       private val scope: CoroutineScope) {

    /**
     * Each service field stays null until its load finishes, and clearAll resets it to null. Push
     * methods send whatever the field holds at that moment, null included.
     */
    var broadWorksAnywhere: BroadWorksAnywhere? = null
    var dnd: DoNotDisturb? = null
    var callForwardingBusy: CallForwardingBusy? = null
    var callForwardingNoAnswer: CallForwardingNoAnswer? = null
    var callForwardingAlways: CallForwardingAlways? = null
    var remoteOffice: RemoteOffice? = null
    var simultaneousRingPersonal: SimultaneousRingPersonal? = null
    /**
     * This is a var because fetchAvailableServices replaces the whole list, while clearAll empties
     * the current instance in place.
     */
    private var mAvailableServices = ArrayList<Service>()
    /**
     * This list is mutated in place and never replaced, so the list returned by getFullData
     * reflects later clears and refills.
     */
    private val mDirectoryContactsData = ArrayList<BroadworksContact>()

    private val accountsStateObserver = object : IAccountsStateObserver {
        override fun onStateChanged(account: Account, state: ERegistrationState) {
            // Reacts only when a SIP account reaches Registered while the feature is fully
            // enabled; every other state or account type is ignored.
            if (account.type == EAccountType.Sip && state == ERegistrationState.Registered && isBroadworksFullEnabled) {
                try {
                    // broadWorksAccount throws when there is neither a stored BroadWorks account
                    // nor a primary account; that exception is caught below and only logged.
                    with(broadWorksAccount!!) {
                        // Registration of any SIP account other than the selected BroadWorks
                        // account is ignored.
                        if (account.id == id) {
                            val xsiUserName = settings.getStr(ESetting.BroadWorksXsiUsername)
                            val xsiPass = settings.getStr(ESetting.BroadWorksXsiPassword)

                            // TextUtils.isEmpty treats null and "" alike. If BroadWorksXsiUsername
                            // is "", ProvisioningUsername is used, even when that is also null.
                            val username = if (TextUtils.isEmpty(xsiUserName)) settings.getStr(ESetting.ProvisioningUsername) else xsiUserName
                            val password = if (TextUtils.isEmpty(xsiPass)) settings.getStr(ESetting.ProvisioningPassword) else xsiPass

                            // Nothing is stored and no fetch happens unless both values resolved
                            // to non-null.
                            if (username != null && password != null) {
                                val transaction = data.transaction
                                transaction.set(EAccountSetting.BwUserName, username)
                                transaction.set(EAccountSetting.BwPassword, password)
                                // The credentials must reach the account before the fetch, because
                                // getBWUserName and getBWPassword read them from the account
                                // settings.
                                accounts.updateAccount(this, transaction)

                                fetchAllBroadworksData()
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.i("BroadworksModule", e.message)
                }

            }
        }

        // Channel-level registration changes are deliberately ignored.
        override fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState) {

        }
    }

    /**
     * The observer is attached before the first fetch, which uses whatever credentials the account
     * already holds.
     */
    init {
        accounts.attachStateObserver(accountsStateObserver)
        fetchAllBroadworksData()
    }


    /**
     * Requires both FeatureBroadWorks and BroadWorksEnabled. It also requires one of these: a free
     * or trial base license, FeatureAutoBuyBW, or a purchased BroadWorksFeature item. It is
     * recomputed on every read.
     */
    val isBroadworksFullEnabled: Boolean
        get() = settings.getBool(ESetting.FeatureBroadWorks) &&
                settings.getBool(ESetting.BroadWorksEnabled) &&
                (LicenseUtil.getAppBaseLicenseType(context) == EBaseLicenseType.eFree
                        || LicenseUtil.getAppBaseLicenseType(context) == EBaseLicenseType.eTrial
                        || settings.getBool(ESetting.FeatureAutoBuyBW)
                        || billingCtrl.isPurchased(EBillingItem.BroadWorksFeature))

    fun fetchAllBroadworksData() {
        // When the feature is disabled, existing cached data is left untouched rather than
        // cleared.
        if (isBroadworksFullEnabled == false) {
            return
        }

        // Clearing runs synchronously before the launch, so readers see empty data right away
        // until the loads repopulate it.
        clearAll()
        scope.launch {
            // Both calls launch their own coroutines and return at once. The two loads run
            // concurrently, and the call log step below does not wait for them.
            fetchAvailableServices()
            fetchContactData()
            if (settings.getBool(ESetting.BroadWorksEnterpriseCallLog)) {
                // When enterprise call logging is enabled, a default-constructed CallLogEntity is
                // stored in the call log repository.
                BriaGraph.getCallLogRepo().put(CallLogEntity())
            }
        }
    }

    fun fetchAvailableServices() {
        scope.launch {
            // fetchBWServiceManagement is chained inside the same coroutine, after the assignment,
            // so its support checks see the freshly loaded list.
            mAvailableServices = BroadWorksConnectionManager.loadAvailableServices(getBWUserName(), getBWPassword(), getBWServer())
            fetchBWServiceManagement()
        }
    }

     fun fetchContactData() {
        scope.launch {
            val list = ArrayList<BroadworksContact>()
            // The value 10 only lets the loop run once; the first response replaces it. For
            // example, with 250 records: startIndex goes 1, then 101, then 201, and a last page of
            // 50 gives 251, which is more than 250 and ends the loop after three requests.
            var totalRecords = 10
            var startIndex = 1
            // Page through the enterprise directory, 100 records per request
            while (startIndex <= totalRecords) {
                val enterprise = BroadWorksConnectionManager.loadEnterprise(getBWUserName(), getBWPassword(), getBWServer(), startIndex, 100)
                startIndex = enterprise.startIndex + enterprise.numberOfRecords
                totalRecords = enterprise.totalAvailableRecords

                list.addAll(BroadWorksObjectConversion.toDataObjects(enterprise))
            }
            // Pages are collected in a local list first, so the shared list is not filled page by
            // page while requests are still running.
            mDirectoryContactsData.clear()
            // Sorted by userId ascending, the order returned by getFullData.
            list.sortBy { it.userId }
            mDirectoryContactsData.addAll(list)
        }
    }

    fun fetchBWServiceManagement() {
        scope.launch {
            // Names are compared case-insensitively with the services from the last load, and each
            // supported service loads in its own coroutine.
            if (isServiceSupported("BroadWorks Anywhere")) {
                fetchBroadWorksAnywhere()
            }
            if (isServiceSupported("Call Forwarding Always")) {
                fetchCallForwardingAlways()
            }
            if (isServiceSupported("Call Forwarding Busy")) {
                fetchCallForwardingBusy()
            }
            if (isServiceSupported("Call Forwarding No Answer")) {
                fetchCallForwardingNoAnswer()
            }
            if (isServiceSupported("Do Not Disturb")) {
                fetchDnd()
            }
            if (isServiceSupported("Remote Office")) {
                fetchRemoteOffice()
            }
            if (isServiceSupported("Simultaneous Ring Personal")) {
                fetchSimultaneousRingPersonal()
            }
        }
    }

    fun fetchBroadWorksAnywhere() {
        scope.launch {
            broadWorksAnywhere = BroadWorksConnectionManager.loadBroadWorksAnywhere(getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    /**
     * Sends the cached object as-is. Pushing before fetchBroadWorksAnywhere finishes sends null.
     */
    fun pushBroadWorksAnywhere() {
        scope.launch {
            BroadWorksConnectionManager.setBroadWorksAnywhere(broadWorksAnywhere, getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    fun deleteBWBroadWorksAnywhereLocation(location: Location) {
        scope.launch {
            BroadWorksConnectionManager.deleteBroadWorksAnywhereLocation(getBWUserName(), getBWPassword(), getBWServer(), location.phoneNumber)
            // The refetch runs after the delete call returns in the same coroutine, so the cached
            // object matches the server afterwards.
            fetchBroadWorksAnywhere()
        }
    }

    /**
     * As with deletion, the create call completes before the refetch starts.
     */
    fun createBWBroadWorksAnywhereLocation(broadWorksAnywhereLocation: BroadWorksAnywhereLocation?) {
        scope.launch {
            BroadWorksConnectionManager.createBroadWorksAnywhereLocation(broadWorksAnywhereLocation, getBWUserName(), getBWPassword(), getBWServer())
            fetchBroadWorksAnywhere()
        }
    }

    fun fetchCallForwardingAlways() {
        scope.launch {
            callForwardingAlways = BroadWorksConnectionManager.loadCallForwardingAlways(getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    fun pushCallForwardingAlways() {
        scope.launch {
            BroadWorksConnectionManager.setCallForwardingAlways(callForwardingAlways, getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    fun fetchCallForwardingBusy() {
        scope.launch {
            callForwardingBusy = BroadWorksConnectionManager.loadCallForwardingBusy(getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    fun pushCallForwardingBusy() {
        scope.launch {
            BroadWorksConnectionManager.setCallForwardingBusy(callForwardingBusy, getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    fun pushCallForwardingNoAnswer() {
        scope.launch {
            BroadWorksConnectionManager.setCallForwardingNoAnswer(callForwardingNoAnswer, getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    fun fetchCallForwardingNoAnswer() {
        scope.launch {
            callForwardingNoAnswer = BroadWorksConnectionManager.loadCallForwardingNoAnswer(getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    fun pushDnd() {
        scope.launch {
            BroadWorksConnectionManager.setDoNotDisturb(dnd, getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    fun fetchDnd() {
        scope.launch {
            dnd = BroadWorksConnectionManager.loadDoNotDisturb(getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    fun pushRemoteOffice() {
        scope.launch {
            BroadWorksConnectionManager.setRemoteOffice(remoteOffice, getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    /**
     * This is private, so only fetchBWServiceManagement reaches it, and only when Remote Office is
     * listed.
     */
    private fun fetchRemoteOffice() {
        scope.launch {
            remoteOffice = BroadWorksConnectionManager.loadRemoteOffice(getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    fun pushSimultaneousRingPersonal() {
        scope.launch {
            BroadWorksConnectionManager.setSimultaneousRingPersonal(simultaneousRingPersonal, getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    fun fetchSimultaneousRingPersonal() {
        scope.launch {
            simultaneousRingPersonal = BroadWorksConnectionManager.loadSimultaneousRingPersonal(getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    /**
     * Asks the XSI server to place a call to the given number using the stored credentials.
     */
    fun callEnterpriseNumber(phoneNumber: String) {
        scope.launch {
            BroadWorksConnectionManager.callEnterpriseNumber(phoneNumber, getBWUserName(), getBWPassword(), getBWServer())
        }
    }

    fun getFullData(): ArrayList<BroadworksContact> {
        return mDirectoryContactsData
    }

    /**
     * Linear, case-insensitive scan of the cached directory. It returns the first match, or null
     * when nothing matches or the directory has not loaded yet.
     */
    fun getBWContactByID(id: String?): BroadworksContact? {
        Log.i("BroadworksModule", "getBWContactByID $id")
        mDirectoryContactsData.forEach {
            if (it.userId.equals(id, ignoreCase = true)) {
                return it
            }
        }
        return null
    }

    /**
     * Returns null when FeatureBroadWorks is off. If the stored id resolves to no account, the
     * primary account is used and its identifier is saved as the new BroadWorksAccountId. If there
     * is no primary account, it throws.
     */
    @get:Throws(Exception::class)
    val broadWorksAccount: Account?
        get() {
            if (settings.getBool(ESetting.FeatureBroadWorks)) {
                val accountId = settings.getStr(ESetting.BroadWorksAccountId)
                var account = accounts.getAccount(accountId)
                if (account == null) {
                    account = accounts.primaryAccount
                    if (account != null)
                        settings.set(ESetting.BroadWorksAccountId, account.identifier)
                    else
                        throw Exception("No BroadWorks and no primary account defined.")
                }
                return account
            } else {
                return null
            }
        }

    /**
     * The !! throws when FeatureBroadWorks is off, because broadWorksAccount then returns null.
     */
    @Throws(Exception::class)
    fun getBWUserName() = broadWorksAccount!!.getStr<String>(EAccountSetting.BwUserName)

    @Throws(Exception::class)
    fun getBWPassword() = broadWorksAccount!!.getStr<String>(EAccountSetting.BwPassword)

    /**
     * The server comes from the global settings, not from the account, unlike the username and
     * password.
     */
    fun getBWServer() = settings.getStr(ESetting.BroadWorksXsiServer)

    /**
     * Returns false until fetchAvailableServices has finished loading, and also after clearAll.
     */
    fun isServiceSupported(serviceName: String): Boolean {
        mAvailableServices.forEach {
            if (it.name.equals(serviceName, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * Builds 100 default-constructed contacts, one for each i in 0..99.
     */
    private fun getFakeList(): java.util.ArrayList<BroadworksContact> {
        val newList = ArrayList<BroadworksContact>();

        for (i in 0..99) {
            val contact = BroadworksContact()
            newList.add(contact)
        }

        return newList
    }

    /**
     * Clearing does not stop coroutines that are already running, so loads in flight still assign
     * their results when they finish.
     */
    fun clearAll() {
        mDirectoryContactsData.clear()
        mAvailableServices.clear()
        callForwardingAlways = null
        callForwardingBusy = null
        callForwardingNoAnswer = null
        dnd = null
        remoteOffice = null
        simultaneousRingPersonal = null
        broadWorksAnywhere = null
    }
}
