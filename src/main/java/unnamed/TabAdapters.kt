/*
 * Gives the vertical tab layout's adapter interface default answers, so an implementation supplies
 * only the parts it shows. A 0 or null answer means no background, title, icon or badge.
 */
package unnamed

import com.view.verticaltablayout.widget.ITabView

/** The vertical tab layout's adapter for callers that give only some of its parts; what a caller leaves out is empty. */
interface TabAdapter : com.view.verticaltablayout.adapter.TabAdapter {
    override fun getBackground(position: Int): Int = 0
    override fun getTitle(position: Int): ITabView.TabTitle? = null
    override fun getIcon(position: Int): ITabView.TabIcon? = null
    override fun getBadge(position: Int): ITabView.TabBadge? = null

    /** 0: the layout's own width. */
    fun getTabWidth(position: Int): Int = 0
}
