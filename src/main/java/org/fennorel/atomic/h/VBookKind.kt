/*
 * Shows a two-pane catalogue: vertical tabs for the sites stored in the local ORM database on the
 * left, and a paged book list for the chosen tab on the right. initViews builds the layout once,
 * wires the tabs and load-more, then reloadAllKinds reads the sites off the UI thread, rebuilds
 * the tabs and loads the first site's books. Tab picks, load-more scrolls and long-press options
 * all lead to refreshBookList or refreshTabs. These share currentTag, currentPage and the mutable
 * sites list, whose indices are also the tab view tags.
 */
package org.fennorel.atomic.h

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.view.verticaltablayout.VerticalTabLayout
import com.view.verticaltablayout.widget.ITabView
import com.view.verticaltablayout.widget.QTabView
import com.view.verticaltablayout.widget.TabView
import kotlinx.android.synthetic.main.kinds.*
import org.fennorel.atomic.Novaler
import org.fennorel.atomic.R
import org.fennorel.cm.ORMdb
import org.fennorel.cm.Reporter
import org.fennorel.cm.m.NetNovel
import org.fennorel.cm.m.Site
import org.fennorel.cm.m.toMd5
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.selector
import org.jetbrains.anko.uiThread
import unnamed.AppConfig
import unnamed.SiteLoader
import unnamed.TabAdapter
import unnamed.loadingDialog
import java.util.Random

class VBookKind(val ctx: Context, val autoInit : Boolean = false) :FrameLayout(ctx)
{
    /** The form Java hosts call (the compiler's default-arguments one): mask bit 2 leaves autoInit at its default. */
    constructor(ctx: Context, autoInit: Boolean, mask: Int, marker: Any?) : this(ctx, autoInit && mask and 2 == 0)

    /** Builds and loads the view the first time it is shown. */
    fun refresh() = initViews()

    /**
     * The inflated menu carries the search action that onMenuItem opens.
     */
    fun onCreateMenu(menu: Menu?, inflater: MenuInflater?) = inflateMenu(menu, inflater)

    fun onMenuItemSelected(item: MenuItem?) = onMenuItem(item)

    companion object{
        // Shared by every instance; when true, refreshBookList resolves each fetched book's site
        // from its url before showing it.
        var enabled = false
        val grayColor = Color.parseColor("#f0f0f0");
        val whiteColor = Color.parseColor("#ffffff")
        val creamColor = Color.parseColor("#fff8dc")
        val blueColor = Color.parseColor("#0066ff")
        val darkBlueColor = Color.parseColor("#0000ff")
        val greenColor = Color.parseColor("#009900")
    }

    /**
     * Set before the restricted check, so initViews runs its body at most once per instance, even
     * when it leaves the view empty.
     */
    var viewInited = false
    /**
     * Page of currentTag last requested: 1 after a fresh tag, raised by load-more up to 20, or 999
     * once a short page marks the end.
     */
    var currentPage = 0
    /**
     * Fallback index for showSiteOptions when a long-pressed view carries no Int tag.
     */
    var selectedPosition = 0
    var tryLoading = 0
    private lateinit var tabAdapter:TabAdapter
    var siteNumber = 0;
    var tagDialog:DialogInterface? = null
    /**
     * Empty until the first tag loads; while empty, load-more asks for nothing.
     */
    var currentTag = ""
    val booksView by lazy {  VBookItems(ctx)}
    private var sites:MutableList<Site>?  = mutableListOf()
    var currentSiteNameClick : String = ""
    var currentSiteName : String = ""
    var currentSiteId : String = ""
    val tips = listOf("長按分類名可開啟設定","再按一次當前網站名可秀出分類窗", "網頁版找書也很方便~")


    //顯示loadingtip用
    val tipMsg = "讀入中...\n(%s)";

    val topSite by lazy { Novaler(context, NetNovel(url = "")) }

    /**
     * Hiding first and then changing the message means the next show displays a freshly picked
     * random tip.
     */
    fun showLoadingTip(){
        loadingView.hide()
        loadingView.setMessage(String.format(tipMsg, tips[Random().nextInt(tips.size)]))
    }


    //tab adapter for VerticalTabLayout
    fun setupTabs(){
        // Must be assigned before refreshTabs reads it; initViews calls setupTabs before
        // reloadAllKinds for that reason.
        tabAdapter = object : TabAdapter {
            override fun getIcon(position: Int): ITabView.TabIcon?
            {   return  null
            }

            override fun getTitle(position: Int): ITabView.TabTitle?
            {
                var sites = sites ?: return null
                var s = sites[position]
                var title = s.title
                var p = ITabView.TabTitle.Builder()
                    .setContent(title)
                // Kind 2 marks a pinned site and kind 3 one shown in green until its tab is
                // opened; other kinds keep the default colours.
                if(2==s.kind) p.setTextColor(blueColor, darkBlueColor)
                if(3==s.kind) p.setTextColor(greenColor, darkBlueColor)
                return  p.build()
            }

            override fun getBadge(position: Int): ITabView.TabBadge?
            {   return  null
            }

            override fun getBackground(position: Int): Int
            {   return   0;
            }

            override fun getCount(): Int {
                return sites?.size ?: 0;
            }
        }

        //tab click & select listener
        tab_left.addOnTabSelectedListener(object:VerticalTabLayout.OnTabSelectedListener{

            override fun onTabSelected(tab: TabView, position: Int)
            {
                var site = sites?.get(position) ?: return
                selectedPosition = position
                var tag = site.title
                var tags = site.tags
                // A tags string of two or more characters is queried instead of the title.
                if(tags != null && tags.length > 1) tag = tags
                refreshBookList(tag, true)
                // Opening a kind-3 site demotes it to kind 1 and saves it, so the green colour is
                // gone the next time getTitle builds its title.
                if(3 == site.kind){
                    site.kind = 1
                    site.save()
                }
            }

            override fun onTabReselected(tab: TabView, position: Int)
            {
                var sites = sites ?: return
                // Only records the index, so a later long-press without an Int tag targets this
                // site; no reload is made.
                if(sites[position]!=null) selectedPosition = position
            }
        })
    }//END SETUP TAB FUNCTION


    //初始化整個畫面
    fun initViews(){
        if(viewInited) return;
        viewInited = true;

        // The flag is already set, so the view stays empty.
        if(AppConfig.isRestricted()) {
            return
        }

        addView(LayoutInflater.from(ctx).inflate(R.layout.kinds, null))

        setupTabs();
        right_items.addView(booksView);
        //初始化booksalbum
        booksView.setOnLoadMore {
            // Each call asks for the next page of the current tag. It returns true while a request
            // was made and false once the page passes 20.
            if( currentTag.length > 0){
                currentPage ++
                if(currentPage > 20) return@setOnLoadMore false
                refreshBookList(currentTag, false)
                return@setOnLoadMore true
            }else
                return@setOnLoadMore false
        };
        reloadAllKinds()
    }


    //馬入站設定
    fun showSiteOptions(position:Int?){
        // Null or negative positions fall back to the last selected tab.
        var posv: Int = position ?: -1 //default -1
        if(posv<0) posv = selectedPosition //use last selected position
        if(posv < 0) return; //not selected position. give up.
        var item = sites?.get(posv)
        if(item == null) return
        // The second entry flips with the pin state: "unpin" for kind 2, otherwise "pin this
        // category".
        var items = listOf("移除此分類", if(2 == item.kind)  "解除置頂" else   "置頂此分類");
        ctx.selector("請選擇:", items){dialog, select ->
            var changed = true;
            when(select){
                //X 移除清單
                0-> {
                    ctx.alert("你確定要移除<${item.title}>嗎? \n"
                        + "\n移除後無法恢復，確定要移除嗎?"){
                        positiveButton(android.R.string.ok){
                            item.hide()
                            // Removes by position, so refreshTabs must rebuild every tab to keep
                            // the view tags in step with the shortened list.
                            sites?.removeAt(posv) //帶入position移除
                            Reporter.getInstance(1).sendSerializableReport(5201, item) //回報刪除分類
                            refreshTabs(); //重整tabs
                        }

                        negativeButton(android.R.string.cancel){
                            it.dismiss();
                        }
                    }.show()
                    // No retitle here: the tabs are rebuilt only if the removal is confirmed.
                    changed = false
                }
                //X 置頂
                1->{
                    // Report 5202 is sent when pinning and 5203 when unpinning, e.g. a kind-2 site
                    // becomes kind 1 and reports 5203.
                    var n = 5202;
                    if(item.kind == 2) {
                        item.kind = 1; //移除置頂
                        n = 5203;
                    }else{
                        item.kind = 2; //標記置頂
                    }
                    item.save();
                    Reporter.getInstance(1).sendSerializableReport(n, item) //回報置頂狀態
                }
                2->{
                    item.kind = 2; item.sort += 200; item.save();
                }
                3->{
                    item.kind = 2; item.sort -= 200; item.save();
                }
                else ->{ changed = false }
            }

            if(changed){
                // Rebuilds this tab's title from the new kind so its colour shows the pin state
                // without reloading all tabs.
                var tabAt =  tab_left.getTabAt(posv)
                tabAt.setTitle(tabAdapter.getTitle(posv))
            }
        }
    }


    fun onMenuItem(item: MenuItem?){
        when(item?.itemId){
            R.id.action_search -> Searcher.open(context)
        }
    }



    override fun onAttachedToWindow() {
        // Runs before the superclass attach when the host asked for autoInit; otherwise the host
        // calls refresh.
        if(autoInit) initViews()
        super.onAttachedToWindow()
    }


    fun inflateMenu(menu: Menu?, inflater: MenuInflater?){ inflater?.inflate(R.menu.searchicon, menu) }

    val loadingView by lazy { ctx.loadingDialog(String.format(tipMsg, tips[0])) }

    //XXX refreshBookList
    fun refreshBookList(tag:String, clear:Boolean){
        loadingView.show()
        // Only a fresh tag resets paging; a load-more call reuses the tag and the page already
        // raised by the load-more handler.
        if(clear) {
            currentPage = 1
            currentTag = tag;
        }
        doAsync {
            var books = Novaler(context, NetNovel(url = "9001")).getByTags(tag, currentPage)
            // Each request reports the tag with its MD5 as the id, whether or not books come back.
            Reporter.getInstance(1).sendReportMap(5204, mapOf("_id" to tag.toMd5(), "name" to tag))
            var bSize = books?.size ?: 0;
            if(bSize > 0){
                // Fewer than 20 results means the last page was reached. Setting 999 makes the
                // next load-more step go past the cap of 20 and stop, e.g. page 3 returns 12
                // books, so the next scroll gives page 1000 and returns false. Only the tag still
                // shown is ended: another tab picked meanwhile has its own pages.
                if(20 > bSize && tag == currentTag) currentPage = 999; //reach end
                if(enabled) for(b in books!!){ b.site = SiteLoader.findSite(context, b.url ) }
            }
            uiThread {
                // The books of a tag left meanwhile are not shown over the new tag's.
                if(tag != currentTag) return@uiThread
                if(bSize > 0) booksView.showBooks(books!!, clear)
                else Toast.makeText(ctx, "讀入失敗~請換成其它分類試試", Toast.LENGTH_LONG).show()
                showLoadingTip()
            }
        }
    }// END REFERESH BOOK LIST


    //XXX load sites && refresh kind tabs
    fun reloadAllKinds(){

        loadingView.show()
        doAsync {
            // Null from the database leaves sites null, which the UI callback below treats as
            // nothing to show.
            sites = ORMdb.instance?.loadSites()?.toMutableList()
            if((sites?.size ?: 0) < 1) {
                // A null list counts as empty for the defaults call, then the sites are read again
                // from the database.
                SiteLoader.loadDefaults(ctx, sites?.isEmpty() ?: true, ) //take defaults.
                sites = ORMdb.instance?.loadSites()?.toMutableList() //refill sites.
            }

            //on=手動傾印網站設定.
            if(7 == Random().nextInt(10)) SiteLoader.sync(ctx)

            uiThread {
                val sites = sites ?: return@uiThread
                refreshTabs() //refill tabs and listener.
                // Kept as the count of sites last loaded into the tabs.
                siteNumber = sites.size;

                //set first site books
                if( sites.size > 0) {
                    var s = sites[0]
                    var title = s.title
                    var tags = s.tags
                    // Unlike a tab pick, any non-null tags replace the title here, even a single
                    // character.
                    if (tags != null) title = tags
                    refreshBookList(title, true) //use 1st site data
                }
                showLoadingTip() //loading tips
            }
        }

    }//END RELOAD ALL KINDS


    //refresh tabs
    fun refreshTabs() {
        // One listener serves all tabs; it reads the index from the view tag set below.
        val longClick = View.OnLongClickListener {  v ->
            showSiteOptions(v?.tag as? Int)
            true
        }

        // Clears and rebuilds every tab from the adapter, so colours and indices match the current
        // sites list.
        tab_left.removeAllTabs()
        for (i in 0 until tabAdapter.count) {
            val tabView = QTabView(ctx)
            tabView.setIcon(tabAdapter.getIcon(i))
                    .setTitle(tabAdapter.getTitle(i))
                    .setBadge(tabAdapter.getBadge(i))
                    .setBackground(tabAdapter.getBackground(i))
            tabView.setTag(i)
            tabView.setOnLongClickListener(longClick)
            tab_left.addTab(tabView)
        }
    }//END REFRESH TDS
}
