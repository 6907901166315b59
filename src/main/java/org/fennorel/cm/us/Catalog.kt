/*
 * Wraps a BaseQuickAdapter so that a subclass supplies only the row layout manager, the binding
 * and the actions. attachTo first lets the subclass extend the long-press labels. It then installs
 * the layout manager, the adapter and both click listeners on the RecyclerView. A long press shows
 * the labels in a selector, hands the chosen index to onLongClickAction and then rebinds that row.
 * setData replaces every row with a fresh mutable copy of the given list.
 */
package org.fennorel.cm.us

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.fennorel.cm.R
import org.jetbrains.anko.selector

/**
 * Items (sites) in a list the subclass lays out and binds. A long press offers longClickAction: 0
 * remove, 1 pin, 2 unpin, then what initLongClickActions adds; the row is drawn again after.
 */
abstract class Catalog(val ctx: Context) {
    /**
     * Mutable so initLongClickActions can append to it. The selector passes the chosen label's
     * index as cmd, so the first three indices keep their fixed meanings.
     */
    val longClickAction = mutableListOf("移除", "置頂", "取消置頂")

    /** Row colours by an item's kind: 0 left out, 1 normal, 2 pinned, 3 new. */
    val mColor = listOf(Color.parseColor("#f0f0f0"), Color.WHITE, Color.parseColor("#cce0ff"), Color.parseColor("#fff8dc"))

    private val adapter = object : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_find3_childer_view) {
        override fun convert(helper: BaseViewHolder, item: Any) = bindItem(helper, item)
    }

    abstract fun initLongClickActions()
    abstract fun createLayoutManager(): RecyclerView.LayoutManager
    abstract fun onItemClicked(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, pos: Int)
    abstract fun bindItem(helper: BaseViewHolder, item: Any)
    abstract fun onLongClickAction(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, pos: Int, cmd: Int)

    fun findTitleView(helper: BaseViewHolder): TextView? = helper.getView(R.id.tv_item)

    fun attachTo(view: RecyclerView) {
        initLongClickActions()
        view.layoutManager = createLayoutManager()
        view.adapter = adapter
        adapter.setOnItemClickListener { _, v, pos -> onItemClicked(adapter, v, pos) }
        adapter.setOnItemLongClickListener { _, v, pos ->
            ctx.selector("請選擇:", longClickAction) { _, cmd ->
                onLongClickAction(adapter, v, pos, cmd)
                // Only the pressed row is bound again, so its colour or text shows what the action
                // changed.
                adapter.notifyItemChanged(pos)
            }
            // Returning true consumes the long press, so it is not also handled as a click.
            true
        }
    }

    /**
     * toMutableList copies the list, so the adapter's own edits never reach the caller's list.
     */
    fun setData(items: List<Any>) = adapter.setNewData(items.toMutableList())
}
