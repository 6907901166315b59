/*
 * FrameLayout around a RecyclerView whose BaseQuickAdapter binds NetNovel rows. setOnLoadMore
 * supplies the paging function that the adapter's load-more listener calls, and each addBooks call
 * ends the pending load so another can start.
 */
package org.fennorel.atomic.h

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.fennorel.atomic.R
import org.fennorel.cm.m.NetNovel
import org.fennorel.xcore.toDisplayText
import org.jetbrains.anko.dip
import unnamed.CoverLoader

/**
 * A list of books: a row opens the book's detail; at the last row the load-more function is asked
 * for the next page (false: there is none); an optional action button (id fab) over the list.
 */
class VBookItems(ctx: Context) : FrameLayout(ctx) {
    /**
     * Answers false until setOnLoadMore is called, so a load-more request before then turns paging
     * off.
     */
    private var loadMore: () -> Boolean = { false }
    private val list = RecyclerView(ctx).apply { layoutManager = LinearLayoutManager(ctx) }

    private val adapter = object : BaseQuickAdapter<NetNovel, BaseViewHolder>(R.layout.tbv_bookitem) {
        override fun convert(helper: BaseViewHolder, item: NetNovel) {
            // The site label falls back to the category when the site is empty.
            helper.setText(R.id.tv_book_name, item.name.toDisplayText())
                .setText(R.id.tv_auther, item.author.toDisplayText())
                .setText(R.id.tv_intro, item.intro.toDisplayText())
                .setText(R.id.tv_siten, item.site.ifEmpty { item.category }.toDisplayText())
            helper.getView<View>(R.id.moreMenu).visibility = View.GONE
            val cover = helper.getView<ImageView>(R.id.iv_logo)
            // Rows are recycled, so the placeholder is set first; without it a book with no cover
            // would keep the previous row's image.
            cover.setImageResource(R.drawable.detail_cover)
            if (item.cover.isNotEmpty()) CoverLoader.load(mContext, item.cover, cover)
        }
    }

    init {
        layoutParams = LayoutParams(-1, -1)
        list.adapter = adapter
        addView(list, LayoutParams(-1, -1))
        adapter.setOnItemClickListener { a, _, p -> (a.getItem(p) as? NetNovel)?.let { BookDetail.open(context, it) } }
        // A false answer from loadMore switches the adapter's load-more off.
        adapter.setOnLoadMoreListener({ if (!loadMore()) adapter.setEnableLoadMore(false) }, list)
    }

    fun setOnLoadMore(fn: () -> Boolean) {
        loadMore = fn
    }

    fun setAction(@DrawableRes icon: Int, fn: () -> Unit) {
        val fab = FloatingActionButton(context).apply {
            id = R.id.fab
            setImageResource(icon)
            setOnClickListener { fn() }
        }
        // -2 is WRAP_CONTENT: the button sits in the bottom-end corner, 16dp from both edges, and
        // each setAction call adds another button.
        addView(fab, LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.END).apply { setMargins(0, 0, context.dip(16), context.dip(16)) })
    }

    fun showBooks(books: List<NetNovel>, clear: Boolean) = addBooks(books, clear)

    /** clear: the books replace the list, else they follow it. */
    fun addBooks(books: List<NetNovel>?, clear: Boolean) {
        if (clear) {
            // Copied into a new mutable list, so the adapter's edits never reach the caller's
            // list; null counts as empty and clears the rows.
            adapter.setNewData(books.orEmpty().toMutableList())
            list.scrollToPosition(0)
        } else {
            adapter.addData(books.orEmpty())
        }
        // Runs after either branch so the adapter leaves its loading state.
        adapter.loadMoreComplete()
    }
}
