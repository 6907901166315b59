/*
 * Builds what the app sends its server about itself: common query parameters for a url, and a map
 * of device details.
 */
package org.fennorel.cm

import android.os.Build
import java.net.URLEncoder
import unnamed.AppContext

/** What the app tells its server about itself with each call. */
object AUtils {
    /** url with the common query added: package, version, channel and device id, each the url lacks. */
    fun appendCommonParams(url: String): String {
        // Names already in the query; a url without '?' gives just an empty name.
        val has = url.substringAfter('?', "").split('&').map { it.substringBefore('=') }.toSet()
        val params = listOf("pkg" to AppContext.get().packageName, "ver" to CEms.versionCode().toString(),
            "ch" to URLEncoder.encode(CEms.getChannel(), "UTF-8"), "did" to CEms.did).filter { it.first !in has }
        // e.g. "h/p" becomes "h/p?pkg=…&ver=…&ch=…&did=…", while "h/p?pkg=x" keeps its pkg and
        // gains the other three after "&".
        return url + (if ('?' in url) "&" else "?") + params.joinToString("&") { it.first + "=" + it.second }
    }

    /** A new map each time: device model, system, app version and device id. */
    val deviceInfo: HashMap<String, String>
        get() = hashMapOf("model" to Build.MODEL, "brand" to Build.BRAND, "sdk" to Build.VERSION.SDK_INT.toString(),
            "ver" to CEms.appVer.toString(), "did" to CEms.did)
}
