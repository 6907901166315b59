/*
 * Runs a novel search across sites and shows the hits, with one vertical tab for each site that
 * returned results, a search-all tab, and a book list on the right. makeSearch picks the sites:
 * first a single quick-search entry, or else the full site list filtered by searchRanges. Then one
 * or two background workers take sites at random and query each one. On the UI thread they add a
 * tab for each site with hits and load the first such site's books into the list. isSearch is
 * shared by the workers and the UI callbacks, so clearing it stops a search, and
 * showSearchStatus(0) ends a round and may start a full one. Searcher is the activity that hosts a
 * VSearcher; its companion opens that activity or looks a book up on the book sources and hands on
 * a copy.
 */
package org.fennorel.atomic.h

import android.annotation.SuppressLint
import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import com.view.verticaltablayout.VerticalTabLayout
import com.view.verticaltablayout.widget.ITabView
import com.view.verticaltablayout.widget.QTabView
import com.view.verticaltablayout.widget.TabView
import java.util.Random
import org.fennorel.atomic.NovProxy
import org.fennorel.atomic.Novaler
import org.fennorel.atomic.R
import org.fennorel.atomic.m.SiteConfig
import org.fennorel.cm.CEms
import org.fennorel.cm.Setting
import org.fennorel.cm.m.Book
import org.fennorel.cm.m.NSource
import org.fennorel.cm.m.NetNovel
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.selector
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread
import unnamed.AppConfig
import unnamed.LoadingDialog2
import unnamed.SiteResolver
import unnamed.createLoadingDialog

@SuppressLint("ViewConstructor")
class VSearcher(activity: Activity, var autoInit: Boolean = false) : FrameLayout(activity) {
    var ctx: Activity = activity
    lateinit var searchView: SearchView
    /**
     * Set by the first initViews call, so later calls do nothing, even when the UI is disabled.
     */
    var viewInited = false
    /**
     * Guards addSearchAllTab, which addWebSite calls on every add, so each tab list gets only one
     * search-all tab.
     */
    var extTabStatus = false
    /**
     * Set when the query text changes. When it is set, the install is not activated, and the
     * author has fewer than two characters, makeSearch refuses to search.
     */
    var huse = false
    private val booksViewHolder = lazy { VBookItems(ctx) }
    /**
     * Every caller here passes a count of at least one, so each entry gets a tab and a tab's
     * position indexes this list.
     */
    var webSites: MutableList<SiteConfig> = mutableListOf()
    private val topSiteHolder = lazy { Novaler(context, "") }
    /**
     * Sites still to be queried; the workers remove them as they go, so the list is empty when a
     * round runs to its end.
     */
    var searchSites = arrayListOf<SiteConfig>()
    /**
     * Keys are site file names before the first dot, and only the presence of a key matters.
     */
    var searchRanges = mutableMapOf<String, Boolean>()
    /**
     * True while a round uses the single quick-search entry; cleared to search the full site list.
     */
    var searchOne = true
    var sourceId:String = ""
    val extSearchCache = mutableListOf<NetNovel>()
    private val loadingViewHolder = lazy {
        createLoadingDialog(ctx, "正在搜尋中...", false)
    }

    var currentSearch = ""
    var currentAuthor = ""

    init {
        // Keeps the comma-separated parts longer than two characters, so "abc,de" keeps only
        // "abc".
        Setting.searchRanges2.split(",").forEach {k ->
            if (k.length> 2) {
                searchRanges[k] = true
            }
        }
    }

    /**
     * All three are created on first use; loadingView is shown by makeSearch and extSearch and
     * closed on the first hit or at the end.
     */
    val booksView: VBookItems by booksViewHolder
    val topSite: Novaler by topSiteHolder
    val loadingView: LoadingDialog2 by loadingViewHolder

    /**
     * Adds the site and, for a positive count, a tab named after it; a badge appears only for two
     * or more hits. The addSearchAllTab call recurses into this method once, with count 1, so the
     * search-all tab comes right after the first site tab and sits at index 1 of webSites.
     */
    fun addWebSite(item: SiteConfig, count:Int) {
        webSites.add(item)
        val title = ITabView.TabTitle.Builder().setContent(item.name)
        title.setTextSize(12)

        if (count > 0) {
            val v = QTabView(ctx).setTitle(title.build())
            if (count > 1) {
                val badge = ITabView.TabBadge.Builder().setBadgeNumber(count)
                v.setBadge(badge.build())
            }
            this.findViewById<VerticalTabLayout>(R.id.tab_left).addTab(v)
        }
        addSearchAllTab()
    }

    fun clearWebSites(){
        webSites.clear()
        // The tabs go, the search-all tab with them, so a new search adds it again.
        extTabStatus = false
        this.findViewById<VerticalTabLayout>(R.id.tab_left).removeAllTabs()
    }

    fun addSearchAllTab() {
        if (extTabStatus)  return
        extTabStatus = true

        // loadSite treats the host "9002" as the search-all entry.
        addWebSite(SiteConfig(0, null, "9002", "搜尋所有網站", "9002", 0 ), 1)
    }

    /**
     * Shows each non-null batch as it arrives; the first batch replaces the list and later ones
     * append, because clearAll is cleared after the first.
     */
    fun extSearch() {
        loadingView.show()

        val novaler = Novaler.create2(5)
        var clearAll = true
        novaler.searchAsync(currentSearch, currentAuthor,1) { books->
            if (null != books) {
                loadingView.dismiss()
                booksView.addBooks(books, clearAll)
                clearAll = false
            }
        }
    }

    /**
     * Inflates the layout once, wires the tab listener and puts the book list in the right pane.
     * With the UI disabled it returns before inflating, yet still marks the views as built.
     */
    fun initViews() {
        if (viewInited) return

        viewInited = true
        if (AppConfig.isUiDisabled()) return

        val view = LayoutInflater.from(ctx).inflate(R.layout.source, null)

        this.addView(view)

        initTabListener()

        val right =  this.findViewById<LinearLayout>(R.id.right_items)
        right.addView(booksView)
        booksView.setOnLoadMore { false }
    }


    /**
     * Records the query, clears the tabs unless told not to, shows the loading dialog, then builds
     * searchSites on a worker thread. A null author keeps the previous author.
     */
    fun makeSearch(searchStr: String, author: String?, clearTabs: Boolean=true) {
        // Set again on every round, so a round started after an edit or a stop runs.
        isSearch = true
        currentSearch = searchStr
        if(null != author) currentAuthor = author

        this.showSearchStatus(0x00000001)

        if (clearTabs) {
            this.clearWebSites()
        }

        loadingView.show()

        // All three must hold: not activated, an author under two characters, and a query edited
        // by hand. The dialog then closes and an error alert appears after 860 ms, and no site is
        // queried.
        if (!CEms.isActivated() && 2 > currentAuthor.length && huse) {
            Handler().postDelayed({
                loadingView.dismiss()
                ctx.alert {
                    title = "無法搜尋"
                    message = "伺服器出錯: 搜尋功能正在維修, 預計過兩天恢復"
                    positiveButton(android.R.string.ok) { dialog -> dialog.dismiss() }
                }.show()
            }, 860)
            return
        }

        doAsync {
            // A quick round queries one pseudo-site with host 9001. A full round takes each site
            // whose file-name stem is in searchRanges, or every site when searchRanges is empty.
            if (searchOne) {
                searchSites.add(SiteConfig(0, null, "9001", "快速搜尋", "9001", 0))
            }
            else {
                (topSite.getAllSite() as ArrayList<SiteConfig>).apply {
                    if (searchRanges.size > 0) {
                        for (site in this) {
                            // A file named "abc.json" gives the stem "abc".
                            val shortname = site.file.split(".")[0]
                            if (searchRanges.containsKey(shortname)) {
                                searchSites.add(site)
                            }
                        }
                    } else {
                        searchSites = this
                    }
                }
            }

            // 立即執行搜尋
            try {
                // Changed only inside uiThread blocks, so only the main thread touches it; the
                // first hit loads its list and closes the dialog.
                var total = 0
                this@VSearcher.doAsync {
                    while (1 <= searchSites.size && isSearch) {
                        // Each site is taken out at random, so the order varies. The loop ends
                        // when the list is empty or isSearch is cleared. The second worker takes
                        // from the same list, so the take is made under its lock.
                        val st = synchronized(searchSites) { if (searchSites.isEmpty()) null else searchSites.removeAt(Random().nextInt(searchSites.size)) } ?: break

                        // Only sites that this Novaler reports as special are queried; the others
                        // get only the searching message.
                        val stl = Novaler(context, st.host)

                        uiThread {
                            if (!isSearch) return@uiThread
                            showSearchStatus(0x00000002, st.name)
                        }
                        if (stl.isSpecialSite()) {
                            // Runs on the worker thread and may block until its timeout; the
                            // result is read on the UI thread below.
                            val ds = stl.searchWithTimeOut(currentSearch, currentAuthor)
                            uiThread {
                                // Checked again on the UI thread, since the query may have changed
                                // or the view may have left while the site answered.
                                if (!isSearch) return@uiThread

                                if (ds != null && ds.size > 0) {
                                    total += 1
                                    // Adds a tab badged with the hit count; the first tab also
                                    // brings in the search-all tab.
                                    addWebSite(st, ds.size)

                                    if (1 == total) {
                                        loadingView.dismiss()
                                        findViewById<LinearLayout>(R.id.soResult).visibility = View.VISIBLE
                                        // Loads this first site's full list into the right pane;
                                        // later sites only add tabs.
                                        reloadSearch(st.url, currentSearch, currentAuthor)
                                    }
                                } else {
                                    showSearchStatus(0x00000003, st.name)
                                }
                            }
                        }
                    } // end while 1 <= searchSites.size

                    // Reports the end of this worker's loop; showSearchStatus(0) may then start a
                    // full round if no site had hits.
                    uiThread {
                        if (!isSearch) return@uiThread
                        showSearchStatus(0x00000000)
                    }
                }

            } catch (e: Exception) {
            }

            // 網站較多時再開一個搜尋工作
            if (searchSites.size > 2) {
                try {
                    // Kept apart from the first worker's total, so each worker loads the list of
                    // the first site it finds with hits.
                    var total = 0
                    this@VSearcher.doAsync {
                        while (1 <= searchSites.size && isSearch) {
                            // Uses the same locked random take as the first worker, so each site
                            // is removed by only one worker.
                            val st = synchronized(searchSites) { if (searchSites.isEmpty()) null else searchSites.removeAt(Random().nextInt(searchSites.size)) } ?: break
                            val stl = Novaler(context, st.host)

                            uiThread {
                                if (!isSearch) return@uiThread
                                showSearchStatus(0x00000002, st.name)
                            }

                            if (stl.isSpecialSite()) {
                                var ds = stl.searchWithTimeOut(currentSearch, currentAuthor)

                                uiThread {
                                    if (!isSearch) return@uiThread

                                    if (ds != null && ds.size > 0) {
                                        total += 1
                                        addWebSite(st, ds.size)

                                        if (1 == total) {
                                            loadingView.dismiss()
                                            findViewById<LinearLayout>(R.id.soResult).visibility = View.VISIBLE
                                            reloadSearch(st.url, currentSearch, currentAuthor)
                                        }
                                    } else {
                                        showSearchStatus(0x00000003, st.name)
                                    }
                                }
                            }
                        } // end while 1 <= searchSites.size

                        uiThread {
                            if (!isSearch) return@uiThread

                            showSearchStatus(0x00000000)
                        }
                    }
                } catch (e: Exception) {
                }
            }
        } // end doAsync
    } // end fun

    /**
     * Inflates the menu when an inflater is given, binds the SearchView to the activity's
     * searchable configuration, and starts a search at once if a title or author is already set.
     */
    fun setupSearchMenu(menu: Menu?, inflater: MenuInflater?) {
        if(null != inflater) {
            inflater.inflate(R.menu.searchmenu, menu)
        }
        try {
            val searchManager = ctx.getSystemService(Context.SEARCH_SERVICE) as SearchManager
            // Throws when the item or its action view is missing; the catch below only prints the
            // trace.
            searchView = menu?.findItem(R.id.menu_search)?.actionView as SearchView
            searchView.setSearchableInfo(searchManager.getSearchableInfo(ctx.componentName))
            searchView.setIconifiedByDefault(false)
            searchView.isSubmitButtonEnabled = true
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    if (null != query) {
                        // Passing "" rather than null clears the author, so a typed query searches
                        // by title alone.
                        makeSearch(query, "")
                    }
                    searchView.clearFocus()
                    findViewById<TextView>(R.id.soMessage).requestFocus()
                    return true
                }

                override fun onQueryTextChange(query: String?): Boolean {
                    // Any edit stops the running search and sets huse, which makeSearch checks.
                    huse = true
                    isSearch = false
                    return true
                }
            })
            // The hint is the title, or the author alone when there is no title, or "title by
            // author" when the author has more than one character; "Foo" and "Bar" give "Foo by
            // Bar".
            var hint = currentSearch
            if (1 > hint.length) {
                hint = currentAuthor
            } else {
                if (currentAuthor.length > 1)
                    hint += " by " + currentAuthor
            }
            if (hint.length > 0) {
                searchView.clearFocus()
                searchView.queryHint = hint
                makeSearch(currentSearch, currentAuthor)
                findViewById<TextView>(R.id.soMessage).requestFocus()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // 離開畫面或修改查詢時設為 false，以停止進行中的搜尋
    var isSearch = true

    /**
     * Stops the workers and UI callbacks from updating views once the screen is gone.
     */
    override fun onDetachedFromWindow() {
        isSearch = false
        super.onDetachedFromWindow()
    }


    /**
     * Stores the query without searching. The author 暫無作者 is stored as "", and a null author keeps
     * the previous one.
     */
    fun setSearchQuery(searchStr: String, author: String?) {
        currentSearch = searchStr
        if(null != author) {
            currentAuthor = author
            if(author == "暫無作者") currentAuthor = ""
        }
    }

    /**
     * Writes progress to soMessage: 1 at the start, 2 with the site being queried, 3 when a site
     * had no hits, and 0 when a worker's loop ends.
     */
    fun showSearchStatus(status: Int, msg: String?=null) {
        when(status) {
            0x00000001 -> {
                findViewById<TextView>(R.id.soMessage).text = "正在搜尋中..."
            }
            0x00000002 -> {
                findViewById<TextView>(R.id.soMessage).text = "正在搜尋: "+ msg
            }
            0x00000003 -> {
                findViewById<TextView>(R.id.soMessage).text = "$msg 沒有搜尋結果"
            }
            0x00000000 -> {
                // No site returned results to the quick search, so the search reruns over the full
                // site list with the tabs cleared. A full search without results ends here.
                if (1 > webSites.size && searchOne) {
                    searchOne = false
                    makeSearch(currentSearch, currentAuthor)
                }
                else {
                    // Reached when some site gave hits or a full round has ended.
                    loadingView.dismiss()
                    // After a quick round the message turns blue, and a tap starts a full round
                    // that keeps the existing tabs; the tap handler then removes itself and greys
                    // the text.
                    if (searchOne) {
                        val tv = findViewById<TextView>(R.id.soMessage)
                        tv.textColor = 0xff0000ff.toInt()
                        tv.text = "搜尋完畢，點此進階搜尋"
                        findViewById<TextView>(R.id.soMessage).setOnClickListener {
                            searchOne = false
                            makeSearch(currentSearch, currentAuthor, false)
                            findViewById<TextView>(R.id.soMessage).setOnClickListener(null)
                            val tvs = findViewById<TextView>(R.id.soMessage)
                            tvs.textColor = 0xff888888.toInt()
                        }
                    } else {
                        findViewById<TextView>(R.id.soMessage).text = "全部網站搜尋完畢"
                    }
                }
            }
        }
    }

    /**
     * Any host other than 9002 reloads the list from that one site.
     */
    fun loadSite(url: String) {
        if ("9002" == url) {
            extSearch()
            return
        }

        reloadSearch(url, currentSearch, currentAuthor)

    }

    /**
     * Queries one provider on a worker thread, marks hits whose title and author both match as
     * vip, sorts them with NovelComparator, and replaces the list if the search is still live. No
     * hits leaves the list unchanged.
     */
    fun reloadSearch(provider: String, searchStr: String, author: String?) {
        doAsync {
            val novaler = Novaler(context, provider)

            val books: List<NetNovel>? = novaler.search(searchStr, author)

            if (null != books && 1 <= books.size) {
                // For hosts starting with 900, such as the 9001 and 9002 entries, each hit's site
                // is resolved from its url.
                val checkProvider = provider.startsWith("900")
                for (novel in books) {
                    if (checkProvider) novel.site = SiteResolver.resolveSite(context, novel.url)
                    if(novel.name == searchStr && novel.author == author) novel.vip = true
                }

                //排序
                val sBooks = books.sortedWith(NovelComparator(searchStr, author))

                uiThread {
                    if (!isSearch) return@uiThread

                    if (sBooks.size > 0) {
                        booksView.addBooks(sBooks, true)
                    }
                }
            }
        } // end doAsync
    }// end fun

    fun initTabListener() {
        // Selecting or reselecting a tab loads the site at the same index in webSites.
        this.findViewById<VerticalTabLayout>(R.id.tab_left).addOnTabSelectedListener(object : VerticalTabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabView, position: Int) {
                    webSites?.get(position)?.let {
                        loadSite(it.host)
                    }
                }
                override fun onTabReselected(tab: TabView, position: Int) {
                    webSites?.get(position)?.let {
                        loadSite(it.host)
                    }
                }
            }
        )
    }
} // end class VSearcher

/**
 * The search screen: a VSearcher on the title (and author) the intent gives. Its companion also
 * looks a book up on the book sources, for the detail page.
 */
class Searcher : AppCompatActivity() {
    lateinit var searcher: VSearcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searcher = VSearcher(this)
        setContentView(searcher)
        // Missing extras become "", except the author, which may stay null and then leaves
        // currentAuthor unchanged.
        searcher.sourceId = intent.getStringExtra(SOURCE).orEmpty()
        searcher.setSearchQuery(intent.getStringExtra(KEY).orEmpty(), intent.getStringExtra(AUTHOR))
        // Runs after setSearchQuery; the search itself starts in onCreateOptionsMenu.
        searcher.initViews()
    }

    // The menu holds the search field; with a title or author given, making it starts the search.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        searcher.setupSearchMenu(menu, menuInflater)
        return true
    }

    /** Opens the search screen from ctx. */
    class Opener(private val ctx: Context) {
        /**
         * Searches with an empty source.
         */
        fun search(key: String, author: String? = null) = searchWithSource("", key, author)

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK when ctx is not an Activity, which Android needs in order to
         * start an activity from such a context.
         */
        fun searchWithSource(source: String, key: String, author: String? = null) =
            ctx.startActivity(Intent(ctx, Searcher::class.java).putExtra(KEY, key).putExtra(AUTHOR, author).putExtra(SOURCE, source)
                .apply { if (ctx !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
    }

    companion object {
        private const val KEY = "key"
        private const val AUTHOR = "author"
        private const val SOURCE = "source"

        fun of(ctx: Context) = Opener(ctx)

        /**
         * Does the same as of.
         */
        fun getInstance(ctx: Context) = Opener(ctx)

        /** The search screen with nothing asked yet. */
        fun start(ctx: Context) = of(ctx).search("")

        /**
         * Does the same as start.
         */
        fun open(ctx: Context) = start(ctx)

        /** The copies of a book on the book sources: those of the first hit only, or all (all). */
        private fun sourcesOf(ctx: Context, name: String, author: String, all: Boolean, cb: (List<NSource>) -> Unit) {
            // The dialog shows at once and closes on the UI thread before cb runs, even when
            // nothing is found.
            val loading = createLoadingDialog(ctx, "正在搜尋來源...", false).apply { show() }
            ctx.doAsync {
                // A null result becomes an empty list, so cb always gets a list.
                val found = NovProxy(ctx, "", 999).searchSources(name, author, all).orEmpty()
                uiThread {
                    loading.dismiss()
                    cb(found)
                }
            }
        }

        /**
         * Hands on the copy of novel closest to it: title and author alike first, then the most
         * chapters; with firstOne, the first copy found. Null when there is none.
         */
        fun findMatch(ctx: Context, novel: NetNovel, firstOne: Boolean, cb: (NSource?) -> Unit) =
            sourcesOf(ctx, novel.name, novel.author, !firstOne) { found ->
                cb(if (firstOne) found.firstOrNull() else found.sortedWith(compareBy<NSource, NetNovel?>(
                    nullsLast(NovelComparator(novel.name, novel.author))) { it.novel }.thenByDescending { it.chapter }).firstOrNull())
            }

        /** Lists the copies of book (all of them, or the first hit's) and hands on the one picked. */
        fun chooseSource(ctx: Context, book: Book, all: Boolean, cb: (NSource) -> Unit) =
            sourcesOf(ctx, book.title.orEmpty(), book.author.orEmpty(), all) { found ->
                if (found.isEmpty()) Toast.makeText(ctx, "找不到其它來源", Toast.LENGTH_SHORT).show()
                else ctx.selector("選擇來源", found.map { "${it.name}（${it.chapter}章）" }) { _, i -> cb(found[i]) }
            }
    }
}
