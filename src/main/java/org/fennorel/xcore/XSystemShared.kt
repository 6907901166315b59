/*
 * Read-write property delegate that stores Long, String, Int, Boolean, Float or List values under
 * a fixed key in SharedPreferences, with an in-memory cache in front. Reads check the cache first,
 * then the preferences by the default's type; writes update the preferences and the cache
 * together. Without explicit preferences, it uses the private "system" file and a cache shared by
 * all such instances.
 */
package org.fennorel.xcore

import android.content.Context
import android.content.SharedPreferences

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

import unnamed.AppContext

class XSystemShared<T>(val name: String, val defaultValue: T, private val preferences: SharedPreferences? = null) :
    ReadOnlyProperty<Any?, T> {
    /**
     * One editor is created on first write and reused for every later write.
     */
    private val lazyEditor: SharedPreferences.Editor by lazy {
        getPreferences().edit()
    }
    /**
     * Without preferences, opens the private "system" file on first use and throws when
     * AppContext.get() gives null.
     */
    private val lazyPreferences: SharedPreferences by lazy {
        if (preferences == null) {
            val context = AppContext.get()
            if (context == null) {
                throw RuntimeException("Context error.")
            }
            context.getSharedPreferences("system", Context.MODE_PRIVATE)
        } else {
            preferences
        }
    }
    private var cacheMap: MutableMap<String, Any?>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readValue(name, defaultValue)
    }

    private fun <U> readValue(name: String, default: U): U {
        val preferences = getPreferences()
        // A cached value is returned unchecked by type; a key cached as null falls through to the
        // preferences.
        getCache()[name]?.let { return it as U }
        return with(preferences) {
            // The getter is chosen by the default's runtime type, e.g. a default of 0L reads with
            // getLong; String and List read null when missing, and ?: turns that into the default.
            when (default) {
                is Long -> getLong(name, default)
                is String -> getString(name, null)
                is Int -> getInt(name, default)
                is Boolean -> getBoolean(name, default)
                is Float -> getFloat(name, default)
                is List<*> -> {
                    // Lists are stored joined by "@". An element containing "@" comes back as
                    // several strings. An empty string is the empty list.
                    getString(name, null)?.let { if (it.isEmpty()) emptyList() else it.split("@") }
                }

                else -> throw IllegalArgumentException("This type can not be saved")
            } ?: default
        } as U
    }

    /**
     * Instances with their own preferences get a private map, so equal keys in different files do
     * not clash.
     */
    fun getCache(): MutableMap<String, Any?> {
        if (preferences != null) {
            if (cacheMap == null) {
                cacheMap = mutableMapOf()
            }
            return cacheMap!!
        }
        return memoryCache
    }

    /**
     * Example: listOf("a", "b") is stored as "a@b" and read back as the same list.
     */
    private fun writeValue(name: String, value: Any?): SharedPreferences.Editor {
        with(getEditor()) {
            when (value) {
                is Long -> putLong(name, value)
                is String -> putString(name, value)
                is Int -> putInt(name, value)
                is Boolean -> putBoolean(name, value)
                is Float -> putFloat(name, value)
                is List<*> -> putString(name, value.joinToString("@"))
                else -> throw IllegalArgumentException("This type can not be saved")
            }
            getCache()[name] = value
            // apply writes to disk asynchronously; the cache already holds the new value, so reads
            // see it at once.
            apply()
            return this
        }
    }

    fun getEditor(): SharedPreferences.Editor {
        return lazyEditor
    }

    fun getPreferences(): SharedPreferences {
        return lazyPreferences
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        writeValue(name, value)
    }

    companion object {
        /**
         * Shared by every instance without explicit preferences, keyed by name alone.
         */
        var memoryCache = mutableMapOf<String, Any?>()
    }
}
