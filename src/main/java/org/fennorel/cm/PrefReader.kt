/*
 * Property delegate that stores one named Long, String, Int, Boolean or Float in the default
 * Prefs. Every value it reads or writes is kept in XShared's cache, so later reads of that name
 * skip Prefs. Reads and writes both dispatch on the runtime type of the value, and the delegate
 * uses its constructor name rather than the Kotlin property name.
 */
package org.fennorel.cm

import org.fennorel.xcore.XShared
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PrefReader<T>(val name: String, val defaultValue: T) :
    ReadWriteProperty<Any?, T> {

    companion object {
        /**
         * XShared's cache (the same store): keyed by name only; once a key is read or written, prefs
         * is never read for it again.
         */
        val cache: MutableMap<String, Any?> get() = XShared.cache
    }

    val prefs get() = org.fennorel.cm.Prefs.default()

    @Suppress("UNCHECKED_CAST")
    fun <U> read(name: String, fallback: U) = with(prefs) {
        if (cache.containsKey(name)) {
            cache[name] as U
        } else {
            val res: Any = when (fallback) {
                is Long -> getLong(name, fallback)
                is String -> getString(name, fallback)
                is Int -> getInt(name, fallback)
                is Boolean -> getBoolean(name, fallback)
                is Float -> getFloat(name, fallback)
                else -> throw IllegalArgumentException("This type can not be saved")
            }
            cache[name] = res
            res
        } as U
    }

    /**
     * Prefs is updated before the cache, so an unsupported or null value throws and leaves both
     * unchanged.
     */
    fun <U> write(name: String, value: U): Prefs = with(prefs) {
        val ret: Prefs = when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> throw IllegalArgumentException("This type can not be saved")
        }
        cache[name] = value as Any
        ret
    }


    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        write(name, value)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = read(name, defaultValue)
}
