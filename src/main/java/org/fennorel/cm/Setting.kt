/*
 * A singleton of app settings, each declared as a property delegated to PrefReader with a key and
 * a default whose type sets the stored type. It also keeps a flag store in the "flags" preferences
 * from CEms, plus string helpers backed by KeyValueStore.
 */
package org.fennorel.cm

import unnamed.KeyValueStore

object Setting {

    var checkUpTime by PrefReader("cupt", 3600L)
    var nextCheckUpTime by PrefReader("nxchkt", 0L)
    /**
     * Opened lazily on the first flag access.
     */
    val systemFlags by lazy { CEms.getSharedPrefs("flags") }
    var fontSize by PrefReader("fontSize", 20)
    var dayMode by PrefReader("dayMode", 0)
    var language by PrefReader("language", 0)
    var tap by PrefReader("tap", 0)
    var sleep by PrefReader("sleep", 0)
    var direction by PrefReader("direction", 0)
    var audioKey by PrefReader("audioKey", 0)

    var color11 by PrefReader("color11", -16777216)
    var color12 by PrefReader("color12", -1)
    var color21 by PrefReader("color21", -1)
    var color22 by PrefReader("color22", -16777216)

    var sharetimeOld by PrefReader("stmc", 0)
    var sharetime by PrefReader("sttmc", 0L)
    var sharemsg by PrefReader("smsgs", "")

    var fbCnt by PrefReader("fbnbr", 0)
    var searchRanges2 by PrefReader("shrrng", "")

    var globalFlip by PrefReader("gbflp", 0)
    var useUmeng by PrefReader("usum", 0)
    var rateCnt by PrefReader("racnt", 0)
    var rateTips by PrefReader("rats", "作為一隻免費軟體，你會給我們評多少星星?")
    var rateMsg by PrefReader("rams", "請告訴我們應該怎麼改進? 我們很珍惜也很渴望得到你的5星好評, 感謝!")
    var isAutoLoadBestSource by PrefReader("albs", false)

    /**
     * A plain field that is not persisted, so it starts false in each process.
     */
    var debug = false

    fun updateFlag(name: String, flag: String): Boolean {
        // Example: with "ab" stored, flag "b" returns false; flag "c" replaces the stored value
        // with "c" and returns true.
        return if (this.systemFlags.getString(name, "")!!.contains(flag)) false else {
            systemFlags.edit().putString(name, flag).apply()
            true
        }
    }

    fun getStoredValue(key: String): String {
        return KeyValueStore.instance().getString(key)
    }

    /**
     * Performs the same lookup as getStoredValue, so both return identical results.
     */
    fun getPrefValue(key: String): String {
        return KeyValueStore.instance().getString(key)
    }

    fun putStoredValue(key: String, v: String) {
        KeyValueStore.instance().putString(key, v)
    }
}
