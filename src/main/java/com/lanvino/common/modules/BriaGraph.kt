/*
 * Holds the app-wide singletons as fields of one object that init fills and the rest of the app
 * reads. init must run before any lateinit field is read, or Kotlin throws
 * UninitializedPropertyAccessException. shutDown stops the background scope and the SIP stack that
 * init created.
 */
package com.lanvino.common.modules

import android.app.Application
import com.lanvino.common.controller.accounts.core.Accounts
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.billing.IBillingCtrlActions
import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogRepository
import com.lanvino.common.controller.settings.branding.GuiVisibilityStore
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.uiframework.UiStorage
import com.lanvino.common.util.Log
import com.lanvino.stubs.billing.BillingStandIn
import com.lanvino.stubs.chat.ChatServer
import com.lanvino.stubs.collab.CollaborationClient
import com.lanvino.stubs.sip.SipStack
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * The app's object graph, built once by init when the app starts.
 */
object BriaGraph {
    private const val TAG = "BriaGraph"

    lateinit var application: Application
    lateinit var settings: Settings
    lateinit var accounts: IAccounts
    lateinit var billingCtrl: IBillingCtrlActions
    lateinit var sipStack: SipStack
    lateinit var collaboration: CollaborationClient
    lateinit var chatServer: ChatServer
    lateinit var guiVisibilityStore: GuiVisibilityStore
    /** Background work of the app; a failure is logged and ends only its own job. */
    lateinit var appScope: CoroutineScope
    private var broadWorksModule: BroadworksModule? = null
    private var callLogRepo = CallLogRepository()
    private var uiStorage = UiStorage()

    fun init(application: Application) {
        this.application = application
        settings = Settings(application)
        sipStack = SipStack()
        collaboration = CollaborationClient()
        chatServer = ChatServer()
        guiVisibilityStore = GuiVisibilityStore()
        // Kept in a local typed as Accounts so that registerAll, which IAccounts lacks, can be
        // called at the end.
        val accounts = Accounts(application, sipStack)
        this.accounts = accounts
        billingCtrl = BillingStandIn()
        // SupervisorJob keeps one failed coroutine from cancelling its siblings, and the handler
        // logs exceptions that nothing else catches.
        appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO +
                CoroutineExceptionHandler { _, e -> Log.e(TAG, e.message, e) })
        callLogRepo = CallLogRepository()
        // Replaces the storage made when the object was constructed, so anything saved in it
        // before init, such as presenter maps, is dropped.
        uiStorage = UiStorage()
        broadWorksModule = BroadWorksModuleProvider()
        // Runs last, so every field is assigned before registration starts.
        accounts.registerAll()
    }

    fun getBroadWorksModule(): BroadworksModule? = broadWorksModule

    fun getCallLogRepo() = callLogRepo

    fun getUiStorage() = uiStorage

    /** Stops what init started: background work and the SIP stack. */
    fun shutDown() {
        // Cancelling the scope cancels its running jobs, and coroutines launched in it afterwards
        // start out cancelled.
        appScope.cancel()
        sipStack.shutdown()
    }
}
