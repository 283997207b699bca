/*
 * Typed reads of settings keyed by an enum; Settings implements this for ESetting.
 */
package com.lanvino.common.controller.settings

interface ISettingsReader<E : Enum<E>> {
    fun getStr(setting: E): String?
    fun getBool(setting: E): Boolean
    fun getInt(setting: E): Int
    fun <T> getList(setting: E, clazz: Class<T>): List<T>
}
