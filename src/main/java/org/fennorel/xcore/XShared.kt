/*
 * Exposes Preferences entries as delegated properties by key, with a process-wide cache in front.
 * getValue goes through read, which serves a cached value first and otherwise loads by the runtime
 * type of defaultValue. setValue goes through write, which stores into Preferences and then
 * updates the cache. Long, String, Int, Boolean, Float and Set values are handled.
 */
package org.fennorel.xcore

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import unnamed.Preferences

// Property delegate backed by Preferences, with an in-memory cache shared by all instances.
class XShared<T : Any?>(private val key: String, private val defaultValue: T) : ReadOnlyProperty<Any?, T> {
    companion object {
        /**
         * Keyed by preference key, so every delegate with the same key shares one entry.
         */
        val cache: MutableMap<String, Any?> = mutableMapOf()
    }

    private val prefs: Preferences get() = Preferences.getInstance()

    private fun <U> read(key: String, defaultValue: U): U {
        val p = prefs
        // The branch is chosen from the runtime type of defaultValue, not from T; a null default
        // falls to the throwing branch.
        val res: U = if (cache.containsKey(key)) cache[key] as U
        else (when (defaultValue) {
            is Long -> p.getLong(key, defaultValue)
            is String -> p.getString(key, defaultValue)
            is Int -> p.getInt(key, defaultValue)
            is Boolean -> p.getBoolean(key, defaultValue)
            is Float -> p.getFloat(key, defaultValue)
            // Sets are stored as a single string joined with "@@"
            is Set<*> -> {
                (p.getString(key, null).let {
                    // An empty stored string gives defaultValue, which is how an empty set reads
                    // back, since joinToString of an empty set is "".
                    if (it.isEmpty()) defaultValue
                    else {
                        it.split("@@").toSet()
                    }
                }) as U
            }
            else -> throw IllegalArgumentException("This type can not be saved")
        }) as U
        // Values equal to the default are not cached, so each such read goes back to Preferences.
        if (res != defaultValue){
            cache[key] = res
        }
        return res
    }

    private fun <U> write(name: String, value: U): Preferences {
        val p = prefs
        val res = when (value) {
            is Long -> p.putLong(name, value)
            is String -> p.putString(name, value)
            is Int -> p.putInt(name, value)
            is Boolean -> p.putBoolean(name, value)
            is Float -> p.putFloat(name, value)
            is Set<*> -> p.putString(name, value.joinToString("@@"))
            else -> throw IllegalArgumentException("This type can not be saved")
        }
        // Cached after the put, so the next read returns this value without touching Preferences.
        cache[name] = value
        return res
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        write(key, value)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return read(key, defaultValue)
    }
}
