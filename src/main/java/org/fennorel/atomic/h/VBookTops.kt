/*
 * Shows ranking lists as a vertical strip of category tabs on the left and a paged book list on
 * the right. initViews runs once: it inflates the layout, wires the tabs and the load-more
 * handler, then calls loadLeftData. loadLeftData fetches the categories in the background and
 * selects tab 0. loadData and the load-more handler share typeId and pageId. A new query resets
 * the page, each call advances it, and once it passes 20 it becomes -1. Network work runs in
 * doAsync, and view updates go back through uiThread.
 */
package org.fennorel.atomic.h

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.view.verticaltablayout.VerticalTabLayout
import com.view.verticaltablayout.widget.ITabView
import com.view.verticaltablayout.widget.TabView
import org.fennorel.atomic.Novaler
import org.fennorel.atomic.R
import org.fennorel.atomic.m.SiteCat
import org.fennorel.cm.m.NetNovel
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import unnamed.LoadingDialog2
import unnamed.TabAdapter
import unnamed.loadingDialog

//左右頁面
class VBookTops(val ctx: Context, val autoInit: Boolean = false) : FrameLayout(ctx) {
    /** 分頁ID */
    var typeId = ""
    /** 目前頁數 */
    var pageId = 0
    /** 開啟:初始化 */
    var viewInited = false
    /** 書籤 */
    val booksView: VBookItems by lazy {
        VBookItems(ctx)
    }
    /** 小說-API */
    val novelApi: Novaler by lazy {
        Novaler(context, NetNovel())
    }
    /** 警告連線中 */
    val loadingView: LoadingDialog2 by lazy {
        ctx.loadingDialog("正在讀入中...")
    }
    /** 排行項目分類 */
    private var categories: MutableList<SiteCat> = mutableListOf()
    /**
     * Assigned in setupTabs. loadLeftData passes it to the tab layout, so setupTabs must run
     * first.
     */
    lateinit var tabAdapter: TabAdapter

    /*初始設定*/
    fun setupTabs(){
        tabAdapter = object : TabAdapter {
            override fun getBackground(position: Int): Int {
                return 0
            }
            override fun getTitle(position: Int): ITabView.TabTitle? {
                val cat = categories?.get(position) ?: return null
                // Tab titles are the category names at text size 12. No icons, badges or
                // backgrounds are supplied.
                val builder = ITabView.TabTitle.Builder().setContent(cat.name)
                builder.setTextSize(12)
                return builder.build()
            }
            override fun getIcon(position: Int): ITabView.TabIcon? {
                return null
            }
            override fun getBadge(position: Int): ITabView.TabBadge? {
                return null
            }
            override fun getCount(): Int {
                return categories?.size ?: 0
            }
        }
        // findViewById only works once the booktop layout has been added, which initViews does
        // before calling this.
        val tabLeft = findViewById<VerticalTabLayout>(R.id.tab_left)
        tabLeft.addOnTabSelectedListener(object: VerticalTabLayout.OnTabSelectedListener{
            override fun onTabSelected(tabInView: TabView?, i: Int) {
                val cat = categories?.get(i)
                if (cat != null) {
                    loadData(cat.url, true)
                }
            }
            override fun onTabReselected(tabInView: TabView?, i: Int) {
                // Only reselecting the first tab reloads it; other reselections are ignored.
                if (i == 0) {
                    val cat = categories?.get(i)
                    if (cat != null) {
                        loadData(cat.url, true)
                    }
                }
            }
        })
    }

    //排版
    fun initViews(){
        // The guard stays set when the view is detached, so a later attach keeps this layout.
        if (viewInited) { return; } //只做一次
        viewInited = true
        val layout = LayoutInflater.from(ctx).inflate(R.layout.booktop, null);
        addView(layout)
        //視窗事件
        setupTabs()
        val rightItems = findViewById<LinearLayout>(R.id.right_items)
        rightItems.addView(booksView)
        //繼續載入
        booksView.setOnLoadMore { //收到請求
            // Loads the next page of the current type only while pageId is positive, meaning after
            // a first load and before the cap sets it to -1. Otherwise it returns false.
            if (pageId > 0) {
                loadData(typeId, false)
                return@setOnLoadMore true //或到目的地為-1
            }
            return@setOnLoadMore false
        }
        //首次載入
        loadLeftData(); //透過更新Tab呼叫
    }

    fun loadData(vtype:String, newQuery: Boolean) {
        loadingView.showLoading()
        if (newQuery) {
            typeId = vtype
            pageId = 0
        }
        // Example: a new query goes from 0 to page 1. The 21st request in a row fetches page 21,
        // and after that fetch pageId becomes -1.
        pageId++
        doAsync{
            val list = novelApi.getTopBooks(vtype, pageId)
            if (pageId > 20) { //限制數量
                pageId = -1
            }
            uiThread {
                // A null or empty result leaves the list as it is, but the loading dialog is
                // hidden either way.
                if (list != null && list.size > 0) {
                    booksView.showBooks(list, newQuery)
                }
                loadingView.hideLoading()
            }
        }
    }

    /*取得左側分頁*/
    fun loadLeftData() {
        loadingView.showLoading() //啟動載入動畫
        doAsync{
            val allCat = this@VBookTops.novelApi.getTopCategories()
            if (allCat != null) {
                // Each entry destructures as (url, name) and is appended to categories as a
                // SiteCat.
                for ((url, name) in allCat) {
                    this@VBookTops.categories.add(SiteCat(name, url, false, null, null))
                }
            }
            // With no categories the dialog is hidden here. Otherwise it is left showing, and the
            // adapter is set with tab 0 selected.
            if (this@VBookTops.categories != null && this@VBookTops.categories.size > 0) {
                uiThread {
                    val tabLeft = findViewById<VerticalTabLayout>(R.id.tab_left)
                    tabLeft.setTabAdapter(tabAdapter)
                    tabLeft.setTabSelected(0)
                }
            } else uiThread { loadingView.hideLoading() }
        }
    }

    ///組件注册
    override fun onAttachedToWindow() {
        // With autoInit set, attaching to a window builds the view. Otherwise a caller must call
        // initViews itself.
        if (autoInit) { initViews() }
        super.onAttachedToWindow()
    }
}
