/*
 * Reads the app's server addresses and its restriction switch from the system preferences through
 * SYSPrefReader delegates, falling back to built-in defaults when unset. isBlocked combines the
 * server's restriction switch with the full-mode flag in XStatus, and several other names return
 * that same value. ServerConfig forwards the express proxy address under the names the site
 * clients use.
 */
package unnamed

import org.fennorel.cm.SYSPrefReader
import org.fennorel.xcore.XStatus
import java.io.File

/**
 * The app's own servers and switches, kept in the "system" preferences: the API host (lists,
 * ranks, search, book lists and the page transcoder), the config host (its cs/ files), the express
 * proxy, and where the web-book cache lives.
 */
object AppConfig {
    val apiHost: String by SYSPrefReader("app_api", "http://api.readerhub.example")
    val configHost: String by SYSPrefReader("app_cfg", "http://cfg.readerhub.example")
    val baseUrl: String by SYSPrefReader("app_express", "http://app.readerhub.example")

    /**
     * Computed on each read, so AppContext must already be initialised.
     */
    val cacheRoot: File get() = File(AppContext.get().cacheDir, "novaler")

    /** The server's restriction switch: while on, the store pages show a notice instead. */
    private val restricted: Boolean by SYSPrefReader("app_restrict", false)

    /** Full mode is XStatus.FLV, the flag the gated screens read. */
    fun isFullUnlocked() = !XStatus.isFlvUnset()

    fun setFullUnlocked(on: Boolean) {
        // Stored in XStatus.FLV, where isFullUnlocked reads it back.
        XStatus.FLV = if (on) 1 else 0
    }

    /** Restricted and not fully unlocked (the one switch behind every name below). */
    fun isBlocked() = restricted && !isFullUnlocked()
    fun shouldBlock() = isBlocked()
    fun isRestricted() = isBlocked()
    fun isUiDisabled() = isBlocked()
    fun isEnabled() = isBlocked()
    val suppressAds: Boolean get() = isBlocked()
}

/** The express proxy, under the names the site clients read it by. */
object ServerConfig {
    val baseUrl: String get() = AppConfig.baseUrl
    val PROXY_URL: String get() = AppConfig.baseUrl
}
