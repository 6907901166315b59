/*
 * Shows one store category as a tabbed book list in a window activity. create checks the category,
 * builds the fragment and shows it through WinActivity. onCreateView builds a VTabBookView and
 * attaches a data source over the category's item rows, and the visibility hint then selects the
 * tab and sets up the view. Pages are fetched on a background thread and handed back on the UI
 * thread.
 */
package org.fennorel.atomic.h

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.fennorel.atomic.Novaler
import org.fennorel.cm.KUI
import org.fennorel.cm.WinActivity
import org.fennorel.cm.m.CStoCat
import org.fennorel.cm.m.NetNovel
import org.fennorel.cm.v.m.VTabBookView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import unnamed.AppConfig

/**
 * 分頁資源
 */
class TagBooks : Fragment() {
    var tabIndex = 0
    var bookView: VTabBookView? = null
    var category: CStoCat? = null
        set(value) {
            field = value
        }

    companion object {
        /**
         * Callers must handle null: it is returned, after a long toast, when the category is
         * missing or has no items.
         */
        fun create(ctx: Context, cat: CStoCat?, tabIndex: Int): TagBooks? {
            if (cat == null || cat.items.isEmpty()) {
                val toast = Toast.makeText(ctx, "無法讀入檔案, 請檢查網路", Toast.LENGTH_LONG)
                toast.show()
                return null
            }
            val tagBooks = TagBooks()
            tagBooks.category = cat
            tagBooks.tabIndex = tabIndex
            WinActivity.showFragment(ctx, cat.name, tagBooks)
            return tagBooks
        }
    }

    fun setupDataApi() {
        // category must be set before this runs. The item list is captured once, so later
        // callbacks keep reading this list even if category is replaced.
        val items = category!!.items
        val ds = object : VTabBookView.BookDataSource {
            override fun getTabNames(): MutableList<String>? {
                return mutableListOf("最新", "完結", "熱門")
            }
            //分類名稱
            override fun getKindName(kindIndex: Int): String {
                if (category == null) { return "" }
                // Each row holds the kind's type in column 0 and its display name in column 1.
                return items[kindIndex][1] as String
            }
            //分類數量
            override fun getKindCount(): Int {
                if (category == null) { return 0 }
                return items.size
            }
            //該分頁資料
            override fun loadBooks(kindIndex: Int, pageIndex: Int, orderby: String, onfinish: (MutableList<NetNovel>?) -> Unit) {
                val type = items[kindIndex][0].toString()
                val novaler = Novaler.create3(0)
                doAsync {
                    // An empty sort key falls back to "0".
                    val order = if (orderby.isNotEmpty()) orderby else "0"
                    val list = novaler.getKindList("0", type, order, pageIndex)
                    uiThread {
                        // Runs on the UI thread and passes null when the fetch returned null.
                        onfinish(list?.toMutableList())
                    }
                }
            }
            //類型資料
            override fun loadKinds(onfinish: () -> Unit) {
                // Kinds already come from the category, so nothing is fetched and the callback
                // fires at once.
                onfinish()
            }
        }
        bookView?.dataApi = ds
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        // The view must exist before setupDataApi, which assigns dataApi through a null-safe call.
        bookView = VTabBookView(context!!)
        setupDataApi()
        return bookView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        /**可見後執行*/
        if (isVisibleToUser) {
            if (AppConfig.isBlocked()) { //受限時只顯示提示
                KUI.showBlockedNotice(context!!)
                return
            }
            if (bookView == null) {
                // If the view is not built yet, the same call is posted again after 300 ms. The
                // null-safe calls below then do nothing on this pass.
                Handler().postDelayed({ setUserVisibleHint(isVisibleToUser) }, 300)
            }
            bookView?.tabSelected = tabIndex
            bookView?.setupView()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    private val viewCache = mutableMapOf<Int, View>()

    internal fun clearViewCache() {
        viewCache.clear()
    }
    /**
     * Dropping cached views here keeps them from outliving the fragment's view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
