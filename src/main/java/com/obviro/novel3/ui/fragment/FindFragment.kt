/*
 * Serves the store's catalogs to a VSubItemView, acting as its SubItemProvider: each catalog is a
 * section titled by its name, and its children are the rows of its items. loadData fetches the
 * catalogs off the main thread and replaces the catalogs list, turning a null result into an empty
 * one. It then runs the view's callback, so the count and title methods read whatever list the
 * last load stored. Until a load finishes the list is empty and getCount is 0.
 */
package com.obviro.novel3.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.fennorel.atomic.Novaler
import org.fennorel.atomic.StoCatalogsAsync
import org.fennorel.atomic.h.TagBooks
import org.fennorel.cm.m.CStoCat
import org.fennorel.cm.v.k.VSubItemView
import org.jetbrains.anko.doAsync

/**
 * The legacy discover page: the store's catalogs (Novaler.getStoCatalogs) as sections, their
 * names as the tabs on the left, their kinds in the grid on the right.
 */
class FindFragment : Fragment(), VSubItemView.SubItemProvider {
    /**
     * Empty until loadData's task returns, and always replaced whole rather than edited in place.
     */
    private var catalogs: List<CStoCat> = emptyList()

    /**
     * The view gets this fragment as its provider here, before start() is called on it in
     * onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VSubItemView(requireContext()).apply { setApi(this@FindFragment) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as VSubItemView).start()
    }

    override fun loadData(callback: Runnable) {
        val novaler = Novaler.create3(0, requireContext())
        novaler.doAsync(task = StoCatalogsAsync(novaler) {
            catalogs = it ?: emptyList()
            callback.run()
        })
    }

    override fun getCount() = catalogs.size

    override fun getExtraTitles(length: Int): List<String>? = null

    override fun getSectionTitle(position: Int) = catalogs[position].name

    override fun getSectionView(sectionIndex: Int, convertView: View?): View? = null

    /**
     * An out-of-range index gives 0 children instead of an exception.
     */
    override fun getChildCount(index: Int) = catalogs.getOrNull(index)?.items?.size ?: 0

    override fun isHeaderAt(position: Int) = position < catalogs.size

    /** A kind's row holds its type at [0] and its name at [1]. */
    override fun getChildTitle(section: Int, position: Int) = "${catalogs[section].items[position][1]}"

    /** A kind's books open in the category store page. */
    override fun onChildClicked(section: Int, position: Int) {
        TagBooks.create(requireContext(), catalogs[section], position)
    }
}
