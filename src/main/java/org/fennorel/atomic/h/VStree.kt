/*
 * A FrameLayout for browsing a site's books: a vertical tab strip on the left lists the site's
 * categories, a list shows the books of the selected category, and a floating button opens a
 * bottom sheet of sites. initViews inflates the layout once and wires the tabs, the sheet and the
 * load-more callback. Choosing a site in the sheet sets site and calls loadCategories, which fills
 * cats off the main thread and then selects tab 1; that tab's listener calls refreshBookList with
 * the category's url. refreshBookList stores nextpage so that reaching the end of the list appends
 * the following page. ctx must be assigned before initViews or any lazy view is touched, since
 * they read it.
 */
package org.fennorel.atomic.h

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.view.verticaltablayout.VerticalTabLayout
import com.view.verticaltablayout.widget.ITabView
import com.view.verticaltablayout.widget.TabView

import org.fennorel.atomic.Novaler
import org.fennorel.atomic.R
import org.fennorel.atomic.m.SiteCat
import org.fennorel.cm.m.NetNovel
import org.fennorel.cm.m.Site
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import unnamed.Dialogs
import unnamed.EventBus
import unnamed.LoadingDialog2
import unnamed.Strings
import unnamed.TabAdapter

class VStree(context: Context) : FrameLayout(context) {

    // ========== VSTree ==========
    companion object {
        /**
         * Text colors that getTitle applies to tabs whose category has more set, marking them as
         * group headings rather than loadable lists.
         */
        val primaryColor = Color.parseColor("#0066ff")
        val accentColor = Color.parseColor("#0000ff")
    }
    /**
     * Guard so initViews inflates and adds the layout only on its first call.
     */
    var viewInited = false

    /**
     * Set on the first fab click so the site list is built and added to the sheet once; later
     * clicks only expand the sheet.
     */
    var sitesInited = false

    /**
     * Index into cats of the last category whose books were loaded; read by the long click and by
     * menu item 1.
     */
    var tabSelected: Int = 0
    /**
     * Number of retries loadCategories has made after getting no categories; it is reset to 0 once
     * more than one tab has been built.
     */
    var tryLoading: Int = 0
    /**
     * When false, initTabs hides the fab and the sheet and skips wiring them.
     */
    var showFab: Boolean = true
    lateinit var ctx: Context

    /**
     * Key passed to getAllCat; the site setter replaces it with the site's tags.
     */
    var siteId: String? = "sfacg.json"
    var site: Site? = null
        set(value) {
            field = value
            // Setting a non-null site copies its tags into siteId and shows its title as the
            // activity title, so ctx must be an Activity; assigning null keeps the previous
            // siteId.
            value?.let {
                siteId = it.tags
                if (ctx != null) (ctx as Activity).title = it.title
            }
        }

    lateinit var tabAdapter: TabAdapter

    // url of the currently selected category
    var urlSubcat: String = ""

    /**
     * Next page of the current category; load-more reports false while it is null.
     */
    var nextpage: String? = null

    /**
     * Created on first access, which reads ctx, so ctx must be set before initViews adds it.
     */
    val booksView: VBookItems by lazy { VBookItems(ctx) }

    /**
     * Flat list backing the tab adapter; index 0 is the heading entry added by loadCategories, so
     * real categories start at 1.
     */
    private var cats = mutableListOf<SiteCat>()


    // =========== bottom sheet view

    val bottomSheetBehavior: BottomSheetBehavior<LinearLayout> by lazy {
        // The sheet height is fixed at 60% of the screen height, e.g. 1920 px gives 1152 px, and
        // is set before the behavior is created from the same layout.
        val height2 = Resources.getSystem().displayMetrics.heightPixels * 0.6
        findViewById<LinearLayout>(R.id.bottomSheetLayout).layoutParams.height = height2.toInt()
        BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bottomSheetLayout))
    }

    /**
     * currentSiteName takes the value of currentSiteNameClick after each successful book load.
     */
    var currentSiteName: String = ""
    var currentSiteNameClick: String = ""

    /**
     * Built with an empty url and used only to fetch the category list for siteId.
     */
    val topSite: Novaler by lazy {
        Novaler(this.context, NetNovel(url = ""))
    }

    // view components
    val loadingView: LoadingDialog2 by lazy {
        Dialogs.loadingDialog(ctx, "讀入中...\n(長按網站名稱可開啟設定)")
    }

    /**
     *  long click on the tabs opens the selected category in the web reader
     */
    private fun onTabLongClick(view: View): Boolean {
        // Opens the url of the last loaded category, not of the pressed tab, and always consumes
        // the long click.
        cats?.get(tabSelected)?.url?.let {
            MWebReader.create(ctx).open(it)
        }
        return true
    }


    private fun onFabClick(view: View) {
        if (!sitesInited) {
            sitesInited = true

            // Anonymous subclass whose openSite switches this view to the chosen site and reloads
            // its categories.
            val sitesViews = object : VMSites(ctx) {
                override fun openSite(site: Site, pos: Int) {
                    this@VStree.site = site
                    loadCategories()
                }
            }
            findViewById<LinearLayout>(R.id.bottomSheetLayout).addView(sitesViews)
            // load the site list shortly after it has been added
            Handler().postDelayed({
                startPageLoad(sitesViews)
            }, 300)
        }
        // Expanding the sheet triggers the callback that hides the fab.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }


    /**
     * Flattens a category group into cats: the group is added with parent cleared, child groups
     * marked more recurse, and leaf children get the group url prefixed, e.g. group "/c" and child
     * "/1" give "/c/1". A nested group prefixes only its own url, not its ancestors'.
     */
    private fun addCatsRecursive(cat: SiteCat) {
        cats.add(cat.copy(parent = null))
        cat.subs?.let {
            it.forEach {
                if (it.more)
                    addCatsRecursive(it)
                else cats.add(it.copy(url = cat.url + it.url))

            }
        }
    }

    private fun startPageLoad(vm: VMSites) {
        vm.initView()
    }


    fun initTabs() {
        // Titles are read from cats through Strings.convert; icons, badges and backgrounds are not
        // used.
        tabAdapter = object : TabAdapter {
            override fun getIcon(position: Int): ITabView.TabIcon? {
                return null
            }

            override fun getCount(): Int = cats?.size ?: 0

            override fun getTitle(position: Int): ITabView.TabTitle? {
                cats?.get(position)?.let {
                    val title = ITabView.TabTitle.Builder().setContent(Strings.convert(it.name))
                    if (it.more)
                        title.setTextColor(primaryColor, accentColor)

                    return title.build()
                }
                return null
            }

            override fun getBadge(position: Int): ITabView.TabBadge? {
                return null
            }

            override fun getBackground(position: Int): Int {
                return 0
            }
        }
        findViewById<VerticalTabLayout>(R.id.tab_left).addOnTabSelectedListener( object : VerticalTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabView, position: Int) {
                if (cats == null) return
                var scat = cats?.get(position) ?: return
                if (scat.more == true) {
                    // don't load a category that is marked more, move on to the next tab
                    findViewById<VerticalTabLayout>(R.id.tab_left).setTabSelected(position + 1)
                } else {
                    // Only leaf categories update tabSelected and urlSubcat and start a fresh load
                    // that clears the list.
                    tabSelected = position
                    urlSubcat = scat.url
                    refreshBookList(scat.url, true,)
                }
            }

            override fun onTabReselected(tab: TabView, position: Int) {

            }

        })

        findViewById<VerticalTabLayout>(R.id.tab_left).setOnLongClickListener { view ->
            onTabLongClick(view)
        }


        // With showFab false the method returns here, so no fab click listener, sheet callback or
        // heading listener is installed.
        if (!showFab) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            findViewById<FloatingActionButton>(R.id.fabb).hide()
            return
        }

        findViewById<FloatingActionButton>(R.id.fabb).show()
        // Keeps the fab and the sheet exclusive: the fab hides when the sheet expands and shows
        // again when the sheet is hidden.
        val mbottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            /**
             *  @see  com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
             */

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        findViewById<FloatingActionButton>(R.id.fabb).hide()
                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        findViewById<FloatingActionButton>(R.id.fabb).show()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, progress: Float) {
            }
        }

        findViewById<FloatingActionButton>(R.id.fabb).setOnClickListener { view -> onFabClick(view) }
        bottomSheetBehavior.addBottomSheetCallback(mbottomSheetCallback)
        // Starts hidden so only the fab is visible until it is tapped.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        findViewById<TextView>(R.id.bottomSheetHeading).setOnClickListener { view: View ->
            onSheetHeadingClick(view)
        }
    }

    fun initViews() {
        if (viewInited) return
        viewInited = true
        // Inflated without a parent and then added as a child, before the findViewById calls below
        // can resolve any ids.
        val rootView = LayoutInflater.from(ctx).inflate(R.layout.mall, null)
        addView(rootView)

        findViewById<LinearLayout>(R.id.bookItems).addView(booksView)

        initTabs()

        // Returns true when a next page exists and its load, which appends without clearing, was
        // started; false otherwise.
        booksView.setOnLoadMore {
            nextpage?.let {
                refreshBookList(it, false)
                true
            } ?: false
        }

    }

    /**
     * Loads the categories of the current site into the tabs, retrying a few times when none are found.
     */
    fun loadCategories() {
        // Hidden again only by the failure branch below or by refreshBookList, which runs once tab
        // 1 is selected.
        loadingView.showLoading()

        // Collects top-level groups so they are flattened after every top-level leaf has been
        // added.
        val tmpSubcat = mutableListOf<SiteCat>()

        doAsync {
            siteId?.let { siteId ->

                cats.clear()
                // 把所有 cats 的項目視為目錄, 但其實有些見鬼的是「更多」, 所以呢, 在加載到 tab 之前得遞迴分別了
                var listSubCats: MutableList<SiteCat>? = topSite.getAllCat(siteId!!)

                // A null or empty result is retried by re-entering this method on the main thread,
                // up to four retries; on the fifth empty result a toast is shown and the loading
                // view hidden.
                if (listSubCats == null || listSubCats.count() < 1) {
                    if (tryLoading < 4) {
                        tryLoading++
                        Handler(Looper.getMainLooper()).post {
                            loadCategories()
                        }
                    } else {
                        uiThread {
                            val toast = Toast.makeText(
                                ctx,
                                "無法讀入檔案, 請檢查網路",
                                Toast.LENGTH_LONG
                            )
                            toast.show()
                            loadingView.hideLoading()
                        }
                    }
                    return@doAsync
                } else {
                    // 會有個第一項目, 它只是個招牌; 所以在此建一個, 確保運作
                    cats.add(0, SiteCat("分類", "", true, parent = null))
                    // Top-level leaves go into cats at once and groups are deferred, so groups and
                    // their children come after all leaves in tab order.
                    listSubCats.forEach {
                        if (it.more) tmpSubcat.add(it)
                        else cats.add(it)
                    }
                    tmpSubcat.forEach {
                        if (it.more) addCatsRecursive(it)
                    }
                }

            }
            // More than one entry means there is at least one category beyond the heading;
            // selecting tab 1 fires the listener and so the first book load.
            if (cats.size > 1) {
                tryLoading = 0
                uiThread {
                    findViewById<VerticalTabLayout>(R.id.tab_left).setTabAdapter(tabAdapter)
                    findViewById<VerticalTabLayout>(R.id.tab_left).setTabSelected(1)
                }
            }
        }
    }

    fun addMenuItems(menu: Menu?, inflater: MenuInflater?) {
        // Ids 2 and 3 match branches in handleMenuItem; id 1 has a branch there but is not added
        // here.
        menu?.add(2, 2, 2, "置頂本站")
        menu?.add(3, 3, 3, "轉到網頁版")
    }

    fun handleMenuItem(it: MenuItem?) {
        it?.let {
            when (it.itemId) {
                1 -> {
                    // Posts a message of type 10030 whose text joins "3", the category name,
                    // urlSubcat and the site title with "@".
                    cats?.get(tabSelected)?.let {
                        val msgt = Dialogs.fillMessage(
                            Message(), 10030,
                            "3@${it.name}@${urlSubcat}@${site?.title}"
                        )
                        EventBus.getDefault().post(msgt)
                    }
                }
                2 -> {
                    site?.let {
                        it.kind = 2 // 置頂
                        // Marks the current site with kind 2 and saves it.
                        it.save()
                    }
                }
                3 -> {
                    // 這裡用 urlSubcat
                    MWebReader.create(ctx).open(urlSubcat)
                }
            }
        }
    }


    fun refreshBookList(url: String, clear: Boolean) {
        // Cleared first so load-more cannot request again while this load runs, and stays null if
        // the new page gives no usable next url.
        nextpage = null
        loadingView.showLoading()
        doAsync {
            val items = Novaler(context, NetNovel(url = url)).getBooksItem(url)

            uiThread {
                if (items != null && !items.novels.isNullOrEmpty()) {
                    items.nextpageurl?.let {
                        // The next url is kept only when longer than 5 characters, e.g. "p=2" is
                        // dropped and no further page loads.
                        if (it.length > 5) {
                            nextpage = it
                        }
                    }
                    booksView.showBooks(items.novels, clear)

                    // On success the sheet is hidden; on null or empty items only the toast
                    // appears and the list is left unchanged.
                    currentSiteName = currentSiteNameClick
                    collapseSheet()
                } else {
                    val toast = Toast.makeText(
                        ctx,
                        "讀入失敗~請換成其它站(或進入網頁版)試試",
                        Toast.LENGTH_LONG
                    )
                    toast.show()
                }
                loadingView.hideLoading()
            }
        }

    }

    private fun onSheetHeadingClick(view: View) {
        collapseSheet()
    }

    fun collapseSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }
}
