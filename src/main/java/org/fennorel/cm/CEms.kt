/*
 * Keeps these values in memory only. They start empty or zero until the setters run, and uid and
 * token come from the account that init signs in, staying empty before it. Getters read the stored
 * values back, while did, uac and appVer are computed again on each read.
 */
package org.fennorel.cm

import android.content.Context
import android.content.SharedPreferences
import org.fennorel.xcore.XStatus
import stubs.identity.IdentityService
import unnamed.AppContext
import unnamed.DeviceUtil
import unnamed.VersionUtil

/**
 * The app's standing with its server: app key, version, channel, name and host (set at start-up by
 * KHelper.initSdk), the device id, and the account the identity service signs the device in with.
 */
object CEms {
    private var mode = 0
    private var appKey = ""
    private var version = 0
    private var channel = ""
    private var appName = ""
    private var host = ""
    private var account: IdentityService.Account? = null

    fun setMode(m: Int) { mode = m }

    /** Signs this device in under key. */
    fun init(ctx: Context, key: String) {
        // AppContext is set first because did, read for signIn below, looks the device id up
        // through it.
        AppContext.init(ctx)
        appKey = key
        account = IdentityService.signIn(key, did)
    }

    fun setVersionCode(v: Int) { version = v }
    fun setChannel(c: String) { channel = c }
    fun setAppName(n: String) { appName = n }
    fun setHost(h: String) { host = h }
    /**
     * Debug mode lives in XStatus, not in this object.
     */
    fun setDebug(d: Boolean) { XStatus.debugMode = d }

    /** The version set at start-up, else the installed package's. */
    fun versionCode(): Int = if (version > 0) version else VersionUtil.getVersionCode(AppContext.get())
    fun getAppKey() = appKey
    fun getChannel() = channel
    fun getAppName() = appName
    fun getHost() = host
    fun getUid() = account?.uid ?: ""
    fun getToken() = account?.token ?: ""

    /** Starts of the app so far (XStatus's counter). */
    val uac: Long get() = XStatus.getUacv2()
    /**
     * Same value as versionCode().
     */
    val appVer: Int get() = versionCode()
    /**
     * Not cached: every read asks DeviceUtil again.
     */
    val did: String get() = DeviceUtil.getDeviceId(AppContext.get())

    /** Whether the signed-in account is activated: only the identity service can say so. */
    fun isActivated(): Boolean = IdentityService.isActivated(getUid())

    fun getSharedPrefs(name: String): SharedPreferences = XStatus.getSharedPrefs(name)

    /** Whether the database of app key exists on this device. */
    fun dbExists(ctx: Context, key: String): Boolean = ctx.getDatabasePath("$key.db").exists()
}
