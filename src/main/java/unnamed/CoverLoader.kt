/*
 * Loads covers asynchronously. The view is tagged with its url first, so a result that arrives
 * after the view was rebound to another url is dropped.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.os.http.XNet
import android.widget.ImageView
import org.fennorel.cm.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/** Shows the image at url in view, fetched off the main thread through XNet; a row reused meanwhile keeps its own. */
object CoverLoader {
    fun load(ctx: Context, url: String, view: ImageView) {
        view.setTag(R.id.cover_url, url)
        view.doAsync {
            // A failed fetch or undecodable bytes give null, which leaves the view's current
            // image.
            val bitmap = runCatching { XNet.readBytes(url).let { BitmapFactory.decodeByteArray(it, 0, it.size) } }.getOrNull()
            uiThread { if (bitmap != null && view.getTag(R.id.cover_url) == url) view.setImageBitmap(bitmap) }
        }
    }
}

typealias ImageLoader = CoverLoader
