/*
 * Start-up and app-wide helpers. Config picks the server address (CEms's host, else AppConfig's)
 * and the files folder. Bootstrap creates that folder and starts the remote config task.
 * AppSettings copies rows from the share table into the preferences, typed by the PrefReader that
 * reflection finds on Setting and UISupportKt. The rest wrap the application context, the device
 * id, the package version and the status bar colour.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import org.fennorel.cm.AUtils
import org.fennorel.cm.AsyncConfigTask
import org.fennorel.cm.CEms
import org.fennorel.cm.KUtils
import org.fennorel.cm.ORMdb
import org.fennorel.cm.PrefReader
import org.fennorel.cm.Setting
import org.fennorel.xcore.XStatus
import org.jetbrains.anko.doAsync
import java.io.File
import java.util.UUID

/** The app's own server (CEms's host, set at start-up, else AppConfig's) and the app's folder. */
object Config {
    /**
     * Trailing slashes are removed so paths can be appended with a single slash, and an empty host
     * falls back to AppConfig's address.
     */
    val baseUrl: String get() = CEms.getHost().trimEnd('/').ifEmpty { AppConfig.baseUrl }
    val serverUrl: String get() = baseUrl
    val baseDir: String get() = XStatus.filesDir
}

typealias Constants = Config

typealias Reporter = org.fennorel.cm.Reporter

/** The book API's base address, set at start-up. */
object ApiConfig {
    /**
     * Empty until it is set at start-up.
     */
    var baseUrl = ""
}

/** Start-up work once the account is set: the app's folder, and the remote config in the background. */
object Bootstrap {
    fun init(ctx: Context) {
        File(Config.baseDir).mkdirs()
        // The config fetch runs in the background, with the URL carrying the common params that
        // appendCommonParams adds.
        KUtils.doAsync(task = AsyncConfigTask(AUtils.appendCommonParams("${Config.baseUrl}/config"), CEms.getAppKey()))
    }
}

/**
 * The settings restored from the cloud backup (Share rows), put into the app's preferences in the
 * type that the key's PrefReader reads (Setting's, UISupportKt's); other keys as text.
 */
class AppSettings private constructor() {
    fun load() = ORMdb.get().daos().shareDao.loadAll().forEach {
        // Rows with no key or no value are skipped.
        val key = it.key ?: return@forEach
        val text = it.value ?: return@forEach
        // The value is typed by the reader's default. For an Int setting, a row "18" writes 18,
        // while "abc" skips the row. For a Boolean setting, any text other than "true" becomes
        // false. Keys with no reader are written as text.
        val value: Any = when (readers[key]?.defaultValue) {
            is Int -> text.toIntOrNull()
            is Long -> text.toLongOrNull()
            is Boolean -> text.toBoolean()
            is Float -> text.toFloatOrNull()
            else -> text
        } ?: return@forEach
        PrefReader(key, value).write(key, value)
    }

    companion object {
        private val settings = AppSettings()

        /** The settings' readers by key: the PrefReader delegates of Setting and UISupportKt. */
        private val readers by lazy {
            // Reflection reads every field of both objects that holds a PrefReader (the delegate
            // fields) and keys the readers by name. When two readers share a name, the later one
            // wins.
            listOf(Setting, UISupportKt).flatMap { o ->
                o.javaClass.declaredFields.mapNotNull { f -> f.isAccessible = true; f.get(o) as? PrefReader<*> }
            }.associateBy { it.name }
        }

        fun getInstance() = settings
    }
}

/** What BaseActivity hands each screen: the app's context. */
class Presenter(val context: Context)

object AppInfo {
    /**
     * Made on first use, so AppContext must be set by then.
     */
    private val shared by lazy { Presenter(getContext()) }

    @JvmStatic
    fun getPresenter(): Presenter = shared

    @JvmStatic
    fun getApplication(): Application = AppContext.get() as Application

    @JvmStatic
    fun getContext(): Context = AppContext.get()
}

object DeviceUtil {
    /** The Android id, else a random id; kept once made. */
    @JvmStatic
    fun getDeviceId(ctx: Context): String {
        val sp = ctx.getSharedPreferences("system", Context.MODE_PRIVATE)
        // A stored id wins, so every call returns the same id.
        sp.getString("did", null)?.let { return it }
        val id = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString().replace("-", "")
        sp.edit().putString("did", id).apply()
        return id
    }
}

@Suppress("DEPRECATION")
object VersionUtil {
    @JvmStatic
    fun getVersionName(ctx: Context): String = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""

    @JvmStatic
    fun getVersionCode(ctx: Context): Int = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
}

object StatusBarUtil {
    /** Colours the status bar, and lays a view of that colour under it (returned, to recolour later). */
    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int): View {
        activity.window.statusBarColor = color
        val res = activity.resources
        // The height comes from the system dimen status_bar_height. When that dimen is not found,
        // the height is 0 and the view takes no room.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val bar = View(activity).apply { setBackgroundColor(color) }
        (activity.window.decorView as ViewGroup).addView(bar, ViewGroup.LayoutParams(-1, if (id > 0) res.getDimensionPixelSize(id) else 0))
        return bar
    }
}
