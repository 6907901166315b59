/*
 * Keeps one BusLiveData per string key in a shared singleton, creating it on first request so
 * callers using the same key share it.
 */
package com.obviro.novel3.ui.xsite.livedatabus.core

import androidx.lifecycle.BusLiveData

class LiveDataBusCore {
    companion object {
        val instance: LiveDataBusCore = LiveDataBusCore()
    }

    private val mBusMap: MutableMap<String, BusLiveData<*>> by lazy { mutableMapOf<String, BusLiveData<*>>() }

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String): BusLiveData<T> {
        val data = mBusMap[key] ?: BusLiveData<T>(key).apply {
            mBusMap[key] = this
        }
        // Unchecked cast: callers must agree on each key's element type.
        return data as BusLiveData<T>
    }
}
