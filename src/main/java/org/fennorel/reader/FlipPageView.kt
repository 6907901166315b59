/*
 * A fragment that shows one chapter's pages in a Page4View. The Remoter, which is the activity,
 * lays the chapter out in loadPages, picks the start page and fills each page's TextView in
 * showPage. onCreateView builds the pager, sends taps to the Remoter, applies the current
 * page-turn style and then calls refresh. refresh may run again later and keeps the page number.
 * pager is null whenever there is no view, so a layout that finishes late is dropped.
 */
package org.fennorel.reader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import org.fennorel.xcore.XStatus
import unnamed.Remoter
import unnamed.TextPage

/**
 * One chapter (position) of the book: its pages in an inner pager (Page4View), laid out and shown
 * by the Remoter, turned with the page-turn style XStatus.FLIPC names. A drag past its first or
 * last page goes to the chapter pager around it.
 */
class FlipPageView : Fragment() {
    var position = 0
    /**
     * Set by whoever creates the fragment. Without it, refresh does nothing and pages stays empty.
     */
    var remoter: Remoter? = null
    var pages: List<TextPage> = emptyList()
    var pager: Page4View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val p = Page4View(requireContext())
        p.setOnClickAction { e -> remoter?.onTap(p, e) }
        p.setPageTransformer(false, Animation.Companion.getTransformer(XStatus.FLIPC))
        pager = p
        refresh()
        return p
    }

    override fun onDestroyView() {
        pager = null
        super.onDestroyView()
    }

    /** Lays the chapter out (again, after a settings change, keeping the page number) and shows it. */
    fun refresh() {
        val r = remoter ?: return
        r.loadPages(position) {
            val p = pager ?: return@loadPages
            // An empty pages list means this is the first layout, so the Remoter picks the page
            // (-1 means the last). Later refreshes keep the current item.
            val page = if (pages.isEmpty()) r.startPage(position) else p.currentItem
            pages = it
            p.adapter = Pages()
            // Clamped to the new page count: if page 7 was showing and the chapter now has 5
            // pages, page 4 (the last) opens.
            p.setCurrentItem(if (page < 0) pages.size - 1 else page.coerceAtMost(pages.size - 1), false)
        }
    }

    private inner class Pages : PagerAdapter() {
        override fun getCount() = pages.size
        override fun isViewFromObject(view: View, item: Any) = view === item
        /**
         * One plain TextView per page, filled by the Remoter. The view itself is the key, which is
         * why isViewFromObject compares by identity.
         */
        override fun instantiateItem(container: ViewGroup, i: Int): Any = TextView(container.context).also {
            remoter?.showPage(it, pages[i])
            container.addView(it)
        }

        override fun destroyItem(container: ViewGroup, i: Int, item: Any) = container.removeView(item as View)
    }
}
