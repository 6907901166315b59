/*
 * Opens a url in an outside app, copies text with a toast, and reads a digest of the app's signing
 * certificate.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast

/** Opens links in the browser, or copies them. */
class LinkOpener private constructor(val context: Context) {
    fun copyText(text: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("text", text))
        Toast.makeText(context, "已複製", Toast.LENGTH_SHORT).show()
    }

    companion object {
        @JvmStatic
        fun forContext(ctx: Context): LinkOpener = LinkOpener(ctx)

        @JvmStatic
        fun openUrl(url: String) {
            // The application context is not an activity, so the intent needs
            // FLAG_ACTIVITY_NEW_TASK. With no app to handle the url, startActivity throws
            // ActivityNotFoundException.
            AppContext.get().startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}

/** The APK's signing certificate, as the MD5 hex of its first signature ("" when there is none). */
object ApkSignature {
    @JvmStatic
    fun read(): String = try {
        // Any exception in the lookup or the digest gives "", as does a package with no
        // signatures.
        val ctx = AppContext.get()
        @Suppress("DEPRECATION")
        val info = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
        @Suppress("DEPRECATION")
        info.signatures?.firstOrNull()?.let { HashUtils.md5(it.toCharsString()) } ?: ""
    } catch (e: Exception) {
        ""
    }
}
