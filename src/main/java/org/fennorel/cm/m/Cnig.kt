/*
 * Holds one settings command; save reads neither cmd nor r, and an empty kv writes nothing.
 */
package org.fennorel.cm.m

import org.fennorel.cm.SYSPrefReader

/**
 * 遠端設定 (server command 111): kv holds settings for the "system" preferences, written where
 * SYSPrefReader reads them (its memory cache too), a flag as a Boolean and the rest as text; r > 0
 * asks for a reload once they are saved.
 */
data class Cnig(val cmd: Int = 0, val r: Int = 0, val kv: Map<String, Any> = emptyMap()) {
    /**
     * Each pair gets its own SYSPrefReader built on that key; a non-Boolean value such as an Int 2
     * is written as the text "2".
     */
    fun save() = kv.forEach { (k, v) -> (v as? Boolean ?: v.toString()).let { SYSPrefReader(k, it).writeValue(k, it) } }
}
