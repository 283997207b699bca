package com.lanvino.common.uiframework

import java.util.concurrent.ConcurrentHashMap

/** UI state kept by the graph, so that it outlives a recreated activity. */
class UiStorage {
    private val values = ConcurrentHashMap<String, Any>()

    fun save(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    fun restore(key: String): Any? = values[key]

    fun clear(key: String) {
        values.remove(key)
    }
}
