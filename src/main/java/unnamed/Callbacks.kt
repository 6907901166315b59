/*
 * Glue for screens built in code: a listener that is handed an activity, menu items made without
 * an inflated menu, and a readable file path for a picked Uri.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.MenuItem
import androidx.appcompat.view.menu.ActionMenuItem
import java.io.File

class Callbacks {
    /** Handed the activity once its layout is inflated. */
    fun interface ResultListener {
        fun onResult(activity: Activity)
    }
}

/** Menu items made in code (Activitty hands a back press to its fragment as item 10001). */
object MenuItems {
    fun create(id: Int): MenuItem = ActionMenuItem(null, 0, id, 0, 0, null)
}

object FileUtils {
    /** The file behind uri: a file Uri's own path, else a copy of its content in the cache folder ("" when unreadable). */
    @JvmStatic
    fun getPath(ctx: Context, uri: Uri): String = if (uri.scheme == "file") uri.path ?: "" else runCatching {
        // Every content Uri is copied to this same cache file, so each call overwrites the copy an
        // earlier call left. A null stream throws inside runCatching and yields "".
        val file = File(ctx.cacheDir, "import.txt")
        ctx.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file.path
    }.getOrDefault("")
}
