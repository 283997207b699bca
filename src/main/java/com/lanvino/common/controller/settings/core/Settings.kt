/*
 * Reads and writes ESetting values in one SharedPreferences file, keyed by enum name, and a
 * setting never written yields its enum default. set picks the put call from the setting's
 * declared type, so the getter used to read a setting must match that type.
 */
package com.lanvino.common.controller.settings.core

import android.content.Context
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ESettingType
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.pushtotalk.PttUnicastIpRange
import org.json.JSONArray
import org.json.JSONObject

/**
 * The global settings, persisted in SharedPreferences. Lists are kept as JSON arrays.
 */
class Settings(context: Context) : ISettings<ESetting> {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * An empty stored string is returned as it is; only a missing one falls back to the default.
     */
    override fun getStr(setting: ESetting): String = prefs.getString(setting.name, null) ?: setting.default as String

    override fun getBool(setting: ESetting): Boolean = prefs.getBoolean(setting.name, setting.default as Boolean)

    override fun getInt(setting: ESetting): Int = prefs.getInt(setting.name, setting.default as Int)

    @Suppress("UNCHECKED_CAST")
    override fun <T> getList(setting: ESetting, clazz: Class<T>): List<T> {
        val json = prefs.getString(setting.name, null) ?: return setting.default as List<T>
        val array = JSONArray(json)
        return (0 until array.length()).map { i ->
            if (clazz == PttUnicastIpRange::class.java) {
                val o = array.getJSONObject(i)
                PttUnicastIpRange(o.getString("start"), o.getString("end")) as T
            } else {
                array.getString(i) as T
            }
        }
    }

    override fun set(setting: ESetting, value: Any) {
        val editor = prefs.edit()
        when (setting.type) {
            ESettingType.Str -> editor.putString(setting.name, value as String)
            ESettingType.Bool -> editor.putBoolean(setting.name, value as Boolean)
            ESettingType.Int -> editor.putInt(setting.name, value as Int)
            // A value of the wrong type throws ClassCastException before apply is reached, so
            // nothing is written.
            ESettingType.List -> editor.putString(setting.name, JSONArray((value as List<*>).map {
                if (it is PttUnicastIpRange) JSONObject().put("start", it.start).put("end", it.end) else it
            }).toString())
        }
        editor.apply()
    }
}
