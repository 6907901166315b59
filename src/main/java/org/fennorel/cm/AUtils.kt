package org.fennorel.cm

import android.os.Build
import java.net.URLEncoder
import unnamed.AppContext

/** What the app tells its server about itself with each call. */
object AUtils {
    /** url with the common query added: package, version, channel and device id. */
    fun appendCommonParams(url: String): String = url + (if ('?' in url) "&" else "?") +
        "pkg=" + AppContext.get().packageName + "&ver=" + CEms.versionCode() +
        "&ch=" + URLEncoder.encode(CEms.getChannel(), "UTF-8") + "&did=" + CEms.did

    /** A new map each time: device model, system, app version and device id. */
    val deviceInfo: HashMap<String, String>
        get() = hashMapOf("model" to Build.MODEL, "brand" to Build.BRAND, "sdk" to Build.VERSION.SDK_INT.toString(),
            "ver" to CEms.appVer.toString(), "did" to CEms.did)
}
