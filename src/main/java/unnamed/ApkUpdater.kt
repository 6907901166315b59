/*
 * Self-update helpers built on the application context from AppContext. reload clears the
 * in-memory caches and, after a delay, relaunches the launcher activity in a fresh task.
 * downloadApk fetches in the background into a .part file and renames it when done; installApk
 * passes the file to the package installer through a FileProvider. checkUpdate reads the stored
 * new-version record for this version code, then either hands it to KUtils.checkUpdate or calls fn
 * straight away.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import com.google.gson.Gson
import org.fennorel.cm.CEms
import org.fennorel.cm.KUtils
import org.fennorel.cm.m.NewVersion
import org.fennorel.xcore.XShared
import org.fennorel.xcore.XSystemShared
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File

/** The app's own update: restart, download and install of a new apk, and the check at start. */
object ApkUpdater {
    /** Starts the app again from its launcher after delay seconds, its settings read anew. */
    fun reload(delay: Int) {
        Handler(Looper.getMainLooper()).postDelayed({
            // The caches are cleared so the relaunched screens read their settings anew.
            XShared.cache.clear()
            XSystemShared.memoryCache.clear()
            val ctx = AppContext.get()
            ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.let {
                // CLEAR_TASK drops the current activities, and NEW_TASK is needed to start from an
                // application context.
                ctx.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
        }, delay * 1000L)
    }

    /** The version code of an installed package, -1 when it is not installed. */
    @Suppress("DEPRECATION")
    fun installedVersion(pkg: String): Int = try {
        AppContext.get().packageManager.getPackageInfo(pkg, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }

    /** Fetches the apk at url to path in the background (unless it is there), then installs it if install. */
    fun downloadApk(url: String, path: String, install: Boolean) {
        doAsync {
            val file = File(path)
            if (!file.exists()) {
                // A failed fetch ends the task with no file written and no install.
                val body = syncHttp { this.url = url } ?: return@doAsync
                file.parentFile?.mkdirs()
                // Written under a .part name and renamed only once complete, so the exists check
                // above never mistakes a partial download for a finished one.
                val part = File("$path.part")
                part.writeBytes(body.bytes())
                part.renameTo(file)
            }
            // The install is started on the main thread.
            if (install) uiThread { installApk(path) }
        }
    }

    fun installApk(path: String) {
        val ctx = AppContext.get()
        // The authority is the package name plus .apk, which must match the FileProvider authority
        // declared for the app.
        val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".apk", File(path))
        ctx.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    /** Checks the update the server left for this version (config command 110, key "nver"); fn when there is none. */
    fun checkUpdate(ctx: Context, fn: () -> Unit) {
        // The key includes the version code, so a record left for one version is not read by
        // another; for example, code 57 reads nver57.
        val nv = CacheManager.defaultInstance().getString("nver" + CEms.versionCode())
        if (nv == null) fn() else KUtils.checkUpdate(ctx, Gson().fromJson(nv, NewVersion::class.java), fn)
    }
}
