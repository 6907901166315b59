/*
 * Process-wide singleton holding storage paths, device and version values and a persisted launch
 * counter. initialize sets up AppContext, picks cacheDir and filesDir, rechecks filesDir on
 * Android 10 and later, then seeds and bumps the counter. dbPath, pdid and version start unset,
 * and their getters throw until a setter stores a usable value. Counter and flag values go through
 * XShared delegates; everything else lives only in memory.
 */
package org.fennorel.xcore

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Environment
import android.provider.Settings

import java.io.File
import java.util.Locale

import unnamed.ApkSignature
import unnamed.AppContext
import unnamed.DeviceUtil
import unnamed.StringStore

object XStatus {
    /**
     * Set by computeTimeSlot to the counter's last four decimal digits.
     */
    var timeSlot: Int = 0

    var flipc: Int = 0
    /**
     * Zero means unset: getDbPath throws until setDbPath stores a positive value.
     */
    private var dbPath: Int = 0
    private var version: Int = 0

    /**
     * isFlvUnset treats any value below 1 as unset.
     */
    var FLV: Int by XShared("flv", 0)

    var settingShareTime: Long by XShared("smsgt", 0L)
    var settingShareMsg: String by XShared("smsg", "")
    var FLIPC: Int by XShared("gbflp", 0)
    /**
     * Launch counter, read and written only through getUacv2 and setUacv; initialize seeds it on
     * first use and adds one per call.
     */
    @set:JvmName("storeUacv")
    private var uacv: Long by XShared("uac", 0L)
    /**
     * Opens the "flags" preferences file on first access, so AppContext must already be
     * initialized.
     */
    internal val systemFlags by lazy { getSharedPrefs("flags") }

    var bundledText = String(
        byteArrayOf(
            104, 116, 116, 112, 58, 47, 47, 119, 101, 98, 46, 56, 50, 98, 111, 111, 107, 46, 99, 111, 109
        ),
        Charsets.UTF_8
    )

    var bundledValue = String(
        byteArrayOf(
            104, 116, 116, 112, 58, 47, 47, 97, 112, 105, 46, 56, 50, 98, 111, 111, 107, 46, 99,
            111, 109, 47, 118, 51
        ),
        Charsets.UTF_8
    )

    var bundledString = String(
        byteArrayOf(
            104, 116, 116, 112, 58, 47, 47, 119, 101, 98, 46, 56, 50, 98, 111, 111, 107, 46, 99,
            111, 109, 47, 97, 112, 112, 46, 104, 116, 109, 108
        ),
        Charsets.UTF_8
    )

    val APK_SIGN: String by lazy { ApkSignature.read() }

    var filesDir: String = ""

    var cacheDir: String = ""

    var debugMode = false

    /**
     * Resolved on first read through AppContext.get(), so initialize must have run by then.
     */
    val APK_PACK: String by lazy { AppContext.get().packageName }

    // Device id: the lower-cased pdid followed by the Android id, computed once.
    val APK_DID: String by LazyValue {
        // getPdid throws while pdid is empty; since LazyValue caches nothing then, a later read
        // retries once setPdid has run.
        getPdid().lowercase(Locale.getDefault()) + getAndroidId()
    }

    var tempKey = ""

    var tempValue = ""

    var deviceTag = ""

    var warningMessage = "這隻軟體非常不錯，我正在使用，強烈推薦給你試試"

    private var ready = true

    var cacheFolder = ""

    /**
     * cacheDir is the external cache dir if it exists, else the internal one; filesDir is tried in
     * order as a named folder on shared external storage, the app's external files dir, then the
     * internal files dir.
     */
    fun initialize(ctx: Context, app: String) {
        // An empty app keeps any cacheFolder set by an earlier call.
        if (app.isNotEmpty()) cacheFolder = app
        AppContext.init(ctx.applicationContext)
        var cacheDir = ctx.externalCacheDir
        if (cacheDir == null || !cacheDir.exists()) {
            cacheDir = ctx.cacheDir
        }
        // The internal cacheDir is the fallback here, so it is assumed non-null.
        this.cacheDir = cacheDir!!.absolutePath
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() && cacheFolder.isNotEmpty()) {
            try {
                Environment.getExternalStorageDirectory()?.let {
                    val file = File(it, cacheFolder)
                    if (!file.exists()) {
                        file.mkdirs()
                        // .nomedia is created only when the folder has just been made.
                        File(file, ".nomedia").createNewFile()
                    }
                    // Checked again because mkdirs can fail without throwing.
                    if (file.exists()) {
                        file.setReadable(true, false)
                        file.setWritable(true, false)
                        filesDir = file.absolutePath
                    }
                }
            } catch (e: Exception) {
                // Fall back to the app-specific directories below.
            }
        }
        // These fallbacks only run while filesDir is still empty, so a path from an earlier call
        // is kept.
        if (filesDir.isEmpty()) {
            ctx.getExternalFilesDir(null)?.absolutePath?.let {
                filesDir = it
            }
        }
        if (filesDir.isEmpty()) {
            filesDir = ctx.filesDir.absolutePath
        }
        ensureCacheDir()
        // Example: with a stored value of 0 at 1000 s, the counter is seeded to 10,000,000 and
        // saved as 10,000,001, giving computeTimeSlot 1.
        updateUacv(getUacvOrInit() + 1)
    }

    /**
     * Does nothing below Android 10; there, a filesDir longer than 5 chars that exists and is
     * writable is kept, otherwise it is replaced by an app external files subdirectory, or left as
     * is when that lookup gives null.
     */
    fun ensureCacheDir() {
        if (isScopedStorage()) {
            if (filesDir.length > 5) {
                val file = File(filesDir)
                if (file.exists()) {
                    if (file.canWrite()) {
                        return
                    }
                }
            }
            val file =
                AppContext.get().getExternalFilesDir(android.os.Environment.getDataDirectory().absolutePath)
            file?.absolutePath?.let {
                filesDir = it
            }
        }
    }

    /**
     * Any exception from the settings lookup yields an empty string.
     */
    fun getAndroidId(): String = try {
        Settings.Secure.getString(AppContext.get().contentResolver, Settings.Secure.ANDROID_ID)
    } catch (e: Exception) {
        ""
    }

    fun getDbPath(): Int {
        val w = dbPath
        if (w > 0) return w
        throw Exception("db path error")
    }

    fun setDbPath(w: Int) {
        dbPath = w
    }

    private var pdid: String = ""

    fun getPdid(): String {
        if (pdid.length > 0) {
            return pdid
        } else {
            throw Exception("pdid error")
        }
    }

    fun setPdid(y: String) {
        pdid = y
    }

    var deviceIdSalt: String = ""

    // Seeds the counter from the current time in seconds, scaled by 10000, on first use.
    fun getUacvOrInit(): Long {
        // Any value below 1, negatives included, is reseeded.
        if (getUacv2() < 1) {
            setUacv(System.currentTimeMillis() / 1000 * 10000)
        }
        return getUacv2()
    }

    fun getVersion(): Int {
        val x = version
        if (x > 0) return x
        throw Exception("version error")
    }

    fun setVersion(x: Int) {
        version = x
    }

    /**
     * JvmStatic lets Java callers use it as a static method.
     */
    @JvmStatic
    fun isFlvUnset(): Boolean {
        return FLV < 1
    }

    fun putStoredString(key: String, v: String) {
        StringStore.instance().put(key, v)
    }

    fun getStoredString(key: String): String {
        return StringStore.instance().get(key)
    }

    fun getSharedPrefs(name: String): SharedPreferences {
        return AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    /**
     * A cached title shorter than 2 chars is looked up again each call; labelRes 0 means the label
     * is a literal string, not a resource.
     */
    fun getAppTitle(): String {
        if (appTitle.length >= 2) return appTitle
        val appInfo = AppContext.get().applicationInfo
        val sid = appInfo.labelRes
        val v = if (sid == 0) appInfo.nonLocalizedLabel.toString()
        else AppContext.get().getString(sid)
        appTitle = v
        return v
    }

    fun setAppTitle(v: String) {
        appTitle = v
    }

    private var appTitle: String = ""

    fun computeTimeSlot(): Int {
        val x = getUacvOrInit() % 10000
        timeSlot = x.toInt()
        return timeSlot
    }

    fun getUacv2(): Long {
        return uacv
    }

    fun setUacv(v: Long) {
        uacv = v
    }

    fun updateUacv(v: Long) {
        setUacv(v)
    }

    fun isScopedStorage(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    // The names KHelper.initSdk sets XStatus by, handing on to the members above.
    private var uid = ""
    private var token = ""
    private var host = ""

    fun setUid(v: String) { uid = v }
    fun setToken(v: String) { token = v }
    fun setHost(v: String) { host = v }
    fun init(ctx: Context, app: String) = initialize(ctx, app)
    fun setVersionCode(v: Int) = setVersion(v)
    fun setAppName(v: String) = setAppTitle(v)
    fun setDeviceId(v: String) = setPdid(v)
    /**
     * Unlike setDeviceId, which stores pdid, this asks DeviceUtil and does not read pdid.
     */
    fun getDeviceId(): String = DeviceUtil.getDeviceId(AppContext.get())
}
