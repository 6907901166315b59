/*
 * A property delegate that stores one named value in SharedPreferences, either in the supplied
 * store or in the app's "system" file. Reads go through a memory cache first and fall back to
 * preferences only on a miss; writes update the cache and then the store. The runtime type of the
 * default, or of the written value, picks the getter or putter. Only Long, String, Int, Boolean
 * and Float are accepted, and anything else throws IllegalArgumentException.
 */
package org.fennorel.cm

import android.content.Context
import android.content.SharedPreferences
import org.fennorel.xcore.XSystemShared
import unnamed.AppContext
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty


class SYSPrefReader<T>(private val name: String, private val defaultValue : T, private val customPrefs: SharedPreferences? = null) : ReadWriteProperty<Any?, T> {

    /**
     * Evaluated on each access. Without custom preferences and with AppContext.get() null, it
     * throws RuntimeException.
     */
    private val preferences get() = customPrefs ?: AppContext.get()?.getSharedPreferences("system", Context.MODE_PRIVATE) ?: throw RuntimeException("Context error.")
    /**
     * Each access opens a new Editor, so writeValue keeps one in a local before applying.
     */
    private val editor get() = preferences.edit()
    private var cache: MutableMap<String, Any?>? = null

    override operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readValue(name, defaultValue)
    }

    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        writeValue(name, value)
    }

    // Readers with their own preferences keep a private cache, the others share one
    private fun getCache() : MutableMap<String, Any?> {
        return if (customPrefs != null ) {
            if (cache == null) {
                cache = LinkedHashMap<String, Any?>()
            }
            cache!!
        }else {
            memoryCache
        }
    }

    @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
    private fun <U> readValue(name: String, default: U): U {
        val prefs = preferences
        // A cached null counts as a miss. Example: reading Int "x" with default 5 and nothing
        // stored returns 5 and caches it, so later reads return 5 without consulting preferences.
        val res: U? = getCache()[name] as U?
        if (res != null) {
            return res
        }
        val value: Any = when (default) {
            is Long -> prefs.getLong(name, default)
            is String -> prefs.getString(name, default)?:""
            is Int -> prefs.getInt(name, default)
            is Boolean -> prefs.getBoolean(name, default)
            is Float -> prefs.getFloat(name, default)
            else -> throw IllegalArgumentException("This type can not be saved")
        };
        getCache()[name] = value
        return value as U;
    }

    @Suppress("UNCHECKED_CAST")
    internal fun <U> writeValue(key: String, value: U): SharedPreferences.Editor {
        val prefsEditor = editor;
        val edit: SharedPreferences.Editor = when (value) {
            is Long -> prefsEditor.putLong(key, value)
            is String -> prefsEditor.putString(key, value)
            is Int -> prefsEditor.putInt(key, value)
            is Boolean -> prefsEditor.putBoolean(key, value)
            is Float -> prefsEditor.putFloat(key, value)
            else -> throw IllegalArgumentException("This type can not be saved")
        };
        // The cache is updated before the asynchronous apply, so later reads in this process see
        // the new value at once.
        getCache()[key] = value
        prefsEditor.apply()
        return edit
    }

    companion object {
        /**
         * XSystemShared's cache (the same "system" store), shared by every reader without custom
         * preferences and keyed by name only, so readers with the same name share one value.
         */
        private val memoryCache: MutableMap<String, Any?> get() = XSystemShared.memoryCache
    }
}
