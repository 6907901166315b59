/*
 * Aliases for converting dp to pixels, plus one pager setup step.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import org.fennorel.xcore.dpToPx as xcoreDpToPx

/** dp to px, under the names the callers use; all hand on to org.fennorel.xcore.dpToPx. */
fun Context.dpToPx(dp: Int): Int = xcoreDpToPx(dp)

/**
 * The same conversion as Context.dpToPx, for callers that pass the context as an argument.
 */
object Dimens {
    fun dpToPx(ctx: Context, dp: Int): Int = ctx.xcoreDpToPx(dp)
}

object DensityUtil {
    fun dip2px(ctx: Context, dp: Int): Int = ctx.xcoreDpToPx(dp)
}

/** Setup shared by the reader's pagers: no edge glow when a drag passes the first or last page. */
object ViewPagerHelper {
    fun configure(pager: ViewPager) {
        pager.overScrollMode = View.OVER_SCROLL_NEVER
    }
}
