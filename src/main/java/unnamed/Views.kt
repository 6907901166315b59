package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.fennorel.xcore.dpToPx as xcoreDpToPx

/** dp to px, under the names the callers use; all hand on to org.fennorel.xcore.dpToPx. */
fun Context.dpToPx(dp: Int): Int = xcoreDpToPx(dp)

object Dimens {
    fun dpToPx(ctx: Context, dp: Int): Int = ctx.xcoreDpToPx(dp)
}

object DensityUtil {
    fun dip2px(ctx: Context, dp: Int): Int = ctx.xcoreDpToPx(dp)
}

/** TextView.textColor setter (anko's Sdk27PropertiesKt), also under the names ViewColors and TextViews. */
object rg2 {
    @JvmStatic
    fun d(view: TextView, color: Int) = view.setTextColor(color)

    fun setTextColor(view: TextView, color: Int) = d(view, color)
}

typealias ViewColors = rg2

typealias TextViews = rg2

/** Setup shared by the reader's pagers: no edge glow when a drag passes the first or last page. */
object ViewPagerHelper {
    fun configure(pager: ViewPager) {
        pager.overScrollMode = View.OVER_SCROLL_NEVER
    }
}
