package org.fennorel.cm.m

import android.content.Context
import org.fennorel.xcore.XSystemShared
import unnamed.AppContext

/**
 * 遠端設定 (server command 111): kv holds settings for the "system" preferences, where SYSPrefReader
 * reads them (its memory cache too), a flag as a Boolean and the rest as text; r > 0 asks for a
 * reload once they are saved.
 */
data class Cnig(val cmd: Int = 0, val r: Int = 0, val kv: Map<String, Any> = emptyMap()) {
    fun save() {
        val edit = AppContext.get().getSharedPreferences("system", Context.MODE_PRIVATE).edit()
        kv.forEach { (k, v) ->
            val value = v as? Boolean ?: v.toString()
            if (value is Boolean) edit.putBoolean(k, value) else edit.putString(k, value as String)
            XSystemShared.memoryCache[k] = value
        }
        edit.apply()
    }
}
