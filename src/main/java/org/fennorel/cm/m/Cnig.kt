package org.fennorel.cm.m

import unnamed.KeyValueStore

/**
 * 遠端設定 (server command 111): kv holds settings for the app's string store; r > 0 asks for a
 * reload once they are saved.
 */
data class Cnig(val cmd: Int = 0, val r: Int = 0, val kv: Map<String, String> = emptyMap()) {
    fun save() = kv.forEach { (k, v) -> KeyValueStore.instance().putString(k, v) }
}
