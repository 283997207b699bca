/*
 * Keeps the account list in memory and mirrors it to one SharedPreferences entry as a JSON array.
 * The array is loaded once in the constructor and rewritten whole by every addAccount and
 * updateAccount. addAccount registers a new account with the SIP stack at once, while enabled
 * stored accounts wait for registerAll. Each report from the stack becomes an ERegistrationState
 * and goes out to the observers.
 */
package com.lanvino.common.controller.accounts.core

import android.content.Context
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.stubs.sip.SipStack
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The accounts, persisted in SharedPreferences. Enabled accounts register through the SIP stack,
 * and attached observers are told each registration state.
 */
class Accounts(context: Context, private val sipStack: SipStack) : IAccounts {
    private val prefs = context.getSharedPreferences("accounts", Context.MODE_PRIVATE)
    private val observers = CopyOnWriteArrayList<IAccountsStateObserver>()
    private val list = CopyOnWriteArrayList<Account>()

    init {
        // Each stored element holds an id, a type name, an enabled flag and a data object mapping
        // setting names to strings. valueOf throws for a name no longer in the enums, which fails
        // construction.
        val array = JSONArray(prefs.getString("accounts", "[]"))
        for (i in 0 until array.length()) {
            val o = array.getJSONObject(i)
            val values = o.getJSONObject("data")
            val data = AccountData()
            values.keys().forEach { data.values[EAccountSetting.valueOf(it)] = values.getString(it) }
            list.add(Account(o.getInt("id"), EAccountType.valueOf(o.getString("type")), o.getBoolean("enabled"), data))
        }
    }

    override val accounts: List<Account>
        get() = list

    override val primaryAccount: Account?
        get() = list.firstOrNull { it.isEnabled }

    override fun getAccount(identifier: String?): Account? = list.firstOrNull { it.identifier == identifier }

    override fun addAccount(type: EAccountType, values: Map<EAccountSetting, String>): Account {
        // Ids follow the highest in use: with ids 1 and 4 the new one is 5, and with no accounts
        // it is 1.
        val account = Account((list.maxOfOrNull { it.id } ?: 0) + 1, type, true, AccountData(HashMap(values)))
        list.add(account)
        save()
        register(account)
        return account
    }

    override fun updateAccount(account: Account, transaction: AccountTransaction) {
        // Changes go straight into the live account object, and registration is not redone here.
        account.data.values.putAll(transaction.changes)
        save()
    }

    override fun attachStateObserver(observer: IAccountsStateObserver) {
        observers.add(observer)
    }

    /** Registers every enabled account; the graph calls this once it is built. */
    fun registerAll() = list.filter { it.isEnabled }.forEach { register(it) }

    private fun register(account: Account) {
        sipStack.register(account.id) { registered ->
            val state = if (registered) ERegistrationState.Registered else ERegistrationState.Unregistered
            // Observers attached after a report do not get it replayed.
            observers.forEach { it.onStateChanged(account, state) }
        }
    }

    private fun save() {
        val array = JSONArray()
        list.forEach {
            array.put(JSONObject().put("id", it.id).put("type", it.type.name).put("enabled", it.isEnabled)
                .put("data", JSONObject(it.data.values.mapKeys { e -> e.key.name } as Map<*, *>)))
        }
        // apply writes in the background, so this returns before the data reaches disk.
        prefs.edit().putString("accounts", array.toString()).apply()
    }
}
