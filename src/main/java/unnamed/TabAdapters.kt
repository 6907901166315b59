package unnamed

import com.view.verticaltablayout.widget.ITabView

/**
 * The vertical tab layout's adapter under its short names: a is the background, b the title, c
 * the icon, d the badge; the layout reads them through the long names.
 */
interface zu2 : com.view.verticaltablayout.adapter.TabAdapter {
    fun a(position: Int): Int
    fun b(position: Int): ITabView.TabTitle?
    fun c(position: Int): ITabView.TabIcon?
    fun d(position: Int): ITabView.TabBadge?

    override fun getTitle(position: Int): ITabView.TabTitle? = b(position)
    override fun getIcon(position: Int): ITabView.TabIcon? = c(position)
    override fun getBadge(position: Int): ITabView.TabBadge? = d(position)
    override fun getBackground(position: Int): Int = a(position)
}

/** The same adapter for callers that give either names; what a caller leaves out is empty. */
interface TabAdapter : zu2 {
    override fun a(position: Int): Int = 0
    override fun b(position: Int): ITabView.TabTitle? = null
    override fun c(position: Int): ITabView.TabIcon? = null
    override fun d(position: Int): ITabView.TabBadge? = null

    /** 0: the layout's own width. */
    fun getTabWidth(position: Int): Int = 0
}
