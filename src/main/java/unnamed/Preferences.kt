/*
 * Wraps one SharedPreferences file behind typed getters and chainable setters, cached against the
 * application context. Prefs and StringStore reach the same file through getInstance. Every put
 * writes asynchronously with apply, so a read right afterwards sees the new value in memory while
 * the disk write may still be pending.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/** The app's key/value preferences: the default SharedPreferences file of the application. */
class Preferences private constructor(val context: Context, private val sp: SharedPreferences) {
    fun getLong(key: String, def: Long): Long = sp.getLong(key, def)
    /**
     * A missing key with a null default comes back as "" rather than null.
     */
    fun getString(key: String, def: String?): String = sp.getString(key, def) ?: ""
    fun getInt(key: String, def: Int): Int = sp.getInt(key, def)
    @JvmOverloads
    fun getBoolean(key: String, def: Boolean = false): Boolean = sp.getBoolean(key, def)
    fun getFloat(key: String, def: Float): Float = sp.getFloat(key, def)

    /**
     * Each setter returns this, so calls chain, as in putInt("a", 1).putLong("b", 2); each opens
     * and applies its own editor.
     */
    fun putLong(key: String, v: Long): Preferences = apply { sp.edit().putLong(key, v).apply() }
    fun putString(key: String, v: String?): Preferences = apply { sp.edit().putString(key, v).apply() }
    fun putInt(key: String, v: Int): Preferences = apply { sp.edit().putInt(key, v).apply() }
    fun putBoolean(key: String, v: Boolean): Preferences = apply { sp.edit().putBoolean(key, v).apply() }
    fun putFloat(key: String, v: Float): Preferences = apply { sp.edit().putFloat(key, v).apply() }

    companion object {
        private var instance: Preferences? = null

        fun getInstance(): Preferences {
            val ctx = AppContext.get()
            // The cached wrapper is reused only while AppContext.get() returns the very same
            // object; any other context builds a fresh wrapper.
            instance?.let { if (it.context === ctx) return it }
            // The file name is package name plus "_preferences", the name PreferenceManager uses
            // for an app's default preferences.
            return Preferences(ctx, ctx.getSharedPreferences(ctx.packageName + "_preferences", Context.MODE_PRIVATE))
                .also { instance = it }
        }

        /** The same store, as org.fennorel.cm.Prefs.default(). */
        fun default(): Preferences = getInstance()
    }
}

/** The same store, as the Java screens reach it. */
object Prefs {
    @JvmStatic
    fun getInstance(): Preferences = Preferences.getInstance()
}

/** Persistent strings, kept in the app's preferences under their own keys. */
class StringStore private constructor() {
    fun put(key: String, v: String) {
        Preferences.getInstance().putString(key, v)
    }

    /**
     * An absent key reads as "".
     */
    fun get(key: String): String = Preferences.getInstance().getString(key, "")

    fun putString(key: String, v: String) = put(key, v)

    fun getString(key: String): String = get(key)

    companion object {
        private val store = StringStore()

        @JvmStatic
        fun instance(): StringStore = store
    }
}

typealias KeyValueStore = StringStore
