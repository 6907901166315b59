/*
 * A two-pane book browser: a vertical left tab list of kinds from a BookDataSource, an optional
 * top TabLayout of sort tabs, and a VBookListView on the right. dataApi must be assigned before
 * setupView is called. setupView inflates the layout, adds the list, registers the left listener,
 * loads the kinds and builds the sort tabs. Selecting a tab resets currentPage to 1 and calls
 * refreshBookList(true), while the list's load-more calls loadNextPage to append pages.
 * hasNextPage is shared state between the two: it is cleared when each request starts and set
 * again only by a non-empty response.
 */
package org.fennorel.cm.v.m

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import com.google.android.material.tabs.TabLayout
import com.view.verticaltablayout.VerticalTabLayout
import com.view.verticaltablayout.widget.ITabView
import com.view.verticaltablayout.widget.QTabView
import com.view.verticaltablayout.widget.TabView

import org.fennorel.cm.R
import org.fennorel.cm.m.NetNovel

import unnamed.Dialogs
import unnamed.LoadingDialog2

/**
 * 书单
 */
class VTabBookView(c: Context):FrameLayout(c) {
    lateinit var ctx : Context
    lateinit var dataApi : BookDataSource

    private val viewCache = mutableMapOf<Int, View?>()
    // Looks up a child view by id and keeps it for later calls
    private fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById<View>(id) }
    }
    var currentPage = 1
    var hasNextPage = false
    /**
     * Passed to loadBooks as its free-form argument; it stays empty until a sort tab is chosen.
     */
    var secondTabExt = ""
    var tabSelected = 0
    var viewInited = false
    val vBookListView : VBookListView by lazy {
        return@lazy VBookListView(this)
    }
    var currentSiteName = ""
    var currentSiteNameClick = ""
    init {
        ctx = c
    }
    fun setupView(){
        // Guards against a second setup, which would inflate the layout again and add the list and
        // tabs twice.
        if(viewInited){
            return
        }
        viewInited = true
        addView(LayoutInflater.from(ctx).inflate(R.layout.tbv_layout,null))
        (findCachedView(R.id.right_items_layout) as LinearLayout).addView(vBookListView)
        // The listener is registered before loadAllKinds adds any tabs.
        setupLeftTabListener()
        loadAllKinds()
        val tabNames = dataApi.getTabNames()
        if(tabNames!=null){
            val rightTabView = findCachedView(R.id.right_tab_view) as TabLayout
            rightTabView.setVisibility(View.VISIBLE)
            tabNames.forEach() {
                val tab = rightTabView.newTab().setText(it)
                rightTabView.addTab(tab)
            }
            rightTabView.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if(tab!=null){
                        currentPage=1
                        // The sort order is the tab's position: 0 newest, 1 finished, 2 hot.
                        secondTabExt = tab.position.toString()
                        refreshBookList(true)
                    }
                }
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
        }
    }
    /**
     * Returns whether a request was actually issued; VBookListView turns load-more off when this
     * returns false.
     */
    fun loadNextPage():Boolean{
        if(hasNextPage)
        {
            currentPage=currentPage+1
            refreshBookList(false)
            return true
        }
        return false;
    }
    fun refreshBookList(clear:Boolean){
        // Cleared up front, so while a request is pending loadNextPage returns false and no
        // overlapping page request is made.
        hasNextPage = false;
        // The dialog is shown only for page 1, that is for fresh loads; appended pages rely on the
        // adapter's load-more indicator.
        if(2>currentPage) loadingView.show()
        dataApi.loadBooks(tabSelected,currentPage,secondTabExt){novels:MutableList<NetNovel>?->
            if(novels!=null&&1<=novels!!.size){
                hasNextPage = true
                vBookListView.showNovels(novels,clear)
            }else{
                val toast = Toast.makeText(ctx,"讀入失敗~請換成其它試試",Toast.LENGTH_LONG)
                toast.show()
            }
            loadingView.dismiss()
            // The site name is copied from currentSiteNameClick once each response arrives,
            // whether it succeeded or failed.
            currentSiteName = currentSiteNameClick
        }
    }
    val loadingView : LoadingDialog2 by lazy {
        return@lazy Dialogs.loadingDialog(ctx,"Loading...",false)
    }
    fun loadAllKinds(){
        loadingView.show()
        dataApi.loadKinds() {
            loadingView.dismiss()
            val count = dataApi.getKindCount()
            // With no kinds, only a toast is shown and no tabs are added.
            if(1>count) {
                val toast = Toast.makeText(ctx,"無法讀入檔案, 請檢查網路",Toast.LENGTH_LONG)
                toast.show()
                return@loadKinds
            }
            // Each tab's index equals its kind index, and onTabSelected later passes that index to
            // loadBooks as kindIdx.
            for(i in 0..count-1){
                addLeftTab(dataApi.getKindName(i))
            }
            // Posted to the current thread's message queue, so the selection runs after the tabs
            // added above are in place. The tab is scrolled into view only when its index is above
            // 10.
            Handler().post {
                (findCachedView(R.id.left_tab_view) as VerticalTabLayout).setTabSelected(tabSelected)
                if(tabSelected>10)
                    (findCachedView(R.id.left_tab_view) as VerticalTabLayout).scrollToTab(tabSelected)
            }
        }
    }
    fun addLeftTab(tabName : String){
        val tabView = QTabView(context)
        var tab = ITabView.TabTitle.Builder().setContent(tabName).setTextSize(14).build()
        tabView.setTitle(tab)
        (findCachedView(R.id.left_tab_view) as VerticalTabLayout).addTab(tabView)
    }
    fun setupLeftTabListener(){
        (findCachedView(R.id.left_tab_view) as VerticalTabLayout).addOnTabSelectedListener(object :VerticalTabLayout.OnTabSelectedListener{
            override fun onTabSelected(p0: TabView?, index: Int) {
                tabSelected = index
                currentPage=1;
                refreshBookList(true)
            }

            // Reselecting only the first tab reloads it; reselecting any other tab does nothing.
            override fun onTabReselected(p0: TabView?, index: Int) {
                if(index==0){
                    tabSelected = index
                    currentPage=1;
                    refreshBookList(true)
                }
            }
        })
    }

    /**
     * Every load is asynchronous and finishes through a callback. loadBooks hands back null or a
     * list, and getTabNames returns null when there should be no sort tabs.
     */
    interface BookDataSource{
        fun getKindCount():Int
        fun getKindName(index:Int):String
        fun loadKinds(cb:()->Unit)
        fun loadBooks(kindIdx:Int , page:Int , any : String , cb:(MutableList<NetNovel>?)->Unit)
        fun getTabNames():MutableList<String>?
    }
}
