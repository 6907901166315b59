/*
 * Shows a two-pane browser of book sites: a vertical tab list of sites read from the local
 * database, a strip of category tags for the selected site, and a paged list of books for the
 * chosen tag. initViews inflates the layout and wires the tab adapter before calling
 * reloadWebSite, whose background load feeds refreshTabs and then refreshAllTags for the first
 * site, which in turn loads the first tag's books through refreshBookList. Network and database
 * work runs in doAsync blocks and results are applied in uiThread, with one shared loading dialog
 * shown before each request and hidden by showLoadingTip. The sites, siteCats, selectedPosition
 * and nextpage fields are the state shared between the tabs, the tag dialog and paging.
 */
package org.fennorel.atomic.h

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.view.verticaltablayout.VerticalTabLayout
import com.view.verticaltablayout.widget.ITabView
import com.view.verticaltablayout.widget.QTabView
import com.view.verticaltablayout.widget.TabView
import java.util.Random
import org.fennorel.atomic.Novaler
import org.fennorel.atomic.R
import org.fennorel.atomic.m.SiteCat
import org.fennorel.cm.ORMdb
import org.fennorel.cm.Reporter
import org.fennorel.cm.TagView
import org.fennorel.cm.m.NetNovel
import org.fennorel.cm.m.Site
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.button
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.selector
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.sdk27.coroutines.onClick
import unnamed.AppConfig
import unnamed.SiteLoader
import unnamed.TabAdapter
import unnamed.createLoadingDialog

class VBookCloud(val ctx: Context, val autoInit: Boolean = false) : FrameLayout(ctx) {

    companion object {
        private val LIGHT_GREY = Color.parseColor("#f0f0f0")
        private val WHITE = Color.parseColor("#ffffff")
        private val CORNSILK = Color.parseColor("#fff8dc")
        /**
         * Used as the tab title colors for sites whose kind is 2, the kind that the second
         * site-menu entry toggles.
         */
        val primaryColor = Color.parseColor("#0066ff")
        val secondaryColor = Color.parseColor("#0000ff")
    }

    var viewInited: Boolean = false
    /**
     * URL of the next page for load-more. It is set to null at the start of every request, so a
     * load-more fired while a request is still running finds null and returns false instead of
     * loading the same page twice.
     */
    var nextpage: String? = null

    /**
     * Index into sites of the current tab. It is read by the site menu when no position is given
     * and by the web-version button in the tag dialog.
     */
    var selectedPosition: Int = 0
    /**
     * Counts consecutive empty category loads in refreshAllTags. It is reset to 0 only after a
     * load that returns categories.
     */
    var tryLoading: Int = 0
    private lateinit var tabAdapter: TabAdapter
    /**
     * Replaced on a background thread by reloadWebSite and read on the UI thread by the adapter,
     * the menu and the dialog.
     */
    private var sites: MutableList<Site>? = arrayListOf()
    var siteNumber: Int = 0

    var tagDialog: DialogInterface? = null

    /**
     * Categories from the last refreshAllTags load. showMoreTags builds its dialog from this list,
     * so the dialog reflects the site whose tags were loaded last.
     */
    private var siteCats: List<SiteCat>? = null
    val booksView: VBookItems by lazy {
        VBookItems(ctx)
    }
    val tips = listOf("長按網站名可開啟設定",
            "再按一次當前網站名可秀出分類窗",
            "網頁版找書也很方便~")
    val tipMsg = "讀入中...\n(%s)"

    val topSite: Novaler by lazy {
        // A Novaler with an empty URL, used here only to call getAllCat for whichever site's tags
        // are passed.
        Novaler(context, NetNovel(url = ""))
    }
    val loadingView by lazy {
        // Created on first use with the first tip. Afterwards showLoadingTip swaps in a random tip
        // each time the dialog is hidden.
        createLoadingDialog(ctx, String.format(tipMsg, tips[0]))
    }

    /**
     * Set when a site's tags start loading. It is copied into currentSiteName only after that
     * site's book list loads with results, so currentSiteName names the site whose books are
     * actually on screen.
     */
    var currentSiteNameClick: String = ""
    var currentSiteName: String = ""
    var currentSiteId: String = ""

    private val tagClickListener = View.OnClickListener { v ->
        val tag = (v?.tag as? String)
        tag?.let {
            if (it == "+") {
                showMoreTags()
                return@OnClickListener
            }
            refreshBookList(it)
        }
        tagDialog?.dismiss()
    }

    /**
     * Builds a centered header label on a light grey background for each group in the tag dialog.
     */
    private fun createTextView(title: String): TextView {
        val view = TextView(context)
        view?.text = title
        view?.gravity = Gravity.CENTER_HORIZONTAL
        view.textSize = view.context.dip(8).toFloat()
        view.backgroundColor = LIGHT_GREY
        return view
    }

    /**
     * Despite its name, this hides the loading dialog. It also sets a random tip into the message,
     * so the next show() displays a different hint.
     */
    fun showLoadingTip() {
        loadingView.hide()
        loadingView.setMessage(String.format(tipMsg, tips[Random().nextInt(tips.size)]))
    }

    /**
     * Must run before refreshTabs, because that method reads the lateinit tabAdapter.
     */
    fun setupTabs() {
        tabAdapter = object : TabAdapter {
            override fun getTitle(position: Int): ITabView.TabTitle? {
                // Returns null when sites is null. An index past the end of the list is not caught
                // here.
                val site = sites?.get(position) ?: return null
                return ITabView.TabTitle.Builder()
                        .setContent(site.title)
                        .apply {
                            setTextSize(12)
                            if (2 == site.kind) {
                                setTextColor(primaryColor, secondaryColor)
                            }
                        }
                        .build()

            }

            override fun getIcon(position: Int): ITabView.TabIcon? {
                return null
            }

            override fun getBadge(position: Int): ITabView.TabBadge? {
                return null
            }

            override fun getCount(): Int {
                return sites?.size ?: 0
            }

            override fun getBackground(position: Int): Int {
                return 0
            }

        }
        // Selecting a new tab loads that site's tags and books. Tapping the current tab again
        // opens the full tag dialog instead.
        findViewById<VerticalTabLayout>(R.id.tab_left).addOnTabSelectedListener(object : VerticalTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabView, position: Int) {
                sites?.get(position)?.let { site ->
                    selectedPosition = position
                    refreshAllTags(site)
                }

            }

            override fun onTabReselected(tab: TabView, position: Int) {
                sites?.get(position)?.let {
                    selectedPosition = position
                    showMoreTags()
                }
            }
        })

    }

    /**
     * The flag is set before the ad check, so later calls return early even when nothing was
     * inflated. It stays set when the view is detached, so an attach again keeps the layout.
     */
    fun initViews() {
        if (viewInited) {
            return
        }
        viewInited = true
        if (AppConfig.suppressAds) {
            return
        }
        addView(LayoutInflater.from(ctx).inflate(R.layout.cloud, null))
        setupTabs()
        findViewById<LinearLayout>(R.id.right_items).addView(booksView)

        booksView.setOnLoadMore {
            nextpage?.let {
                refreshBookList(it, false)
                true
            } ?: false
        }
        booksView.setAction(R.drawable.kind) {
            showMoreTags()
        }
        reloadWebSite()
    }

    /**
     * initViews runs before super, so with autoInit the layout is built on the first attach. Later
     * attaches return early because viewInited is already set.
     */
    override fun onAttachedToWindow() {
        if (autoInit) {
            initViews()
        }
        super.onAttachedToWindow()
    }

    /**
     * Walks the tree depth-first and adds each category after its expandable descendants. For
     * A(more) → B(more) → C(not more), collecting from A gives [B, A]. Leaf subcategories are
     * never added themselves; they are shown later from their parent's subs.
     */
    private fun collectSubCats(list: ArrayList<SiteCat>, cat: SiteCat) {
        cat.subs?.forEach {
            if (it.more) {
                collectSubCats(list, it)
            }
        }
        list.add(cat)
    }

    fun showSiteMenu(position: Int?) {
        // A null position (a tab whose tag is not an Int) falls back to selectedPosition.
        var position = position ?: -1
        if (position < 0) {
            position = selectedPosition
        }
        if (position < 0) {
            return
        }
        val site = sites?.get(position) ?: return

        val menuNames = listOf(
                "移除此站",
                if (2 == site.kind) "解除置頂" else "置頂此站",
                "網頁版")
        // The menu has three entries: remove, toggle kind between 2 and 1, and open the site in
        // MWebReader.
        ctx.selector("請選擇:", menuNames, { di, index ->
            var changed = false
            when (index) {
                0 -> {
                    // 移除站台
                    ctx.alert(
                            "你確定要移除<${site.title}>嗎? \n\n移除後無法恢復，確定要移除嗎?") {
                        negativeButton(android.R.string.cancel) { it.dismiss() }
                        // Removal takes effect only after confirmation. It hides the site, drops
                        // it from the in-memory list, reports it with code 5001 and rebuilds every
                        // tab, because the tabs store positions that would otherwise shift.
                        positiveButton(android.R.string.ok) {
                            site.hide()
                            sites?.removeAt(position)
                            Reporter.withWatermark().sendSerializableReport(5001, site)
                            refreshTabs()
                        }
                    }.show()

                }
                1 -> {
                    changed = true
                    // Report code 5003 means the site went from kind 2 back to 1. Code 5002 means
                    // it became kind 2.
                    var reportCode = 5002
                    if (site.kind == 2) {
                        site.kind = 1
                        reportCode = 5003
                    } else {
                        site.kind = 2
                    }
                    site.save()
                    Reporter.withWatermark().sendSerializableReport(reportCode, site)
                }
                2 -> {
                    MWebReader.create(ctx).openUrl(site.url)
                }
                3 -> site.apply {
                    kind = 2
                    sort += 200
                    changed = true
                    save()
                }
                4 -> site.apply {
                    kind = 2
                    sort -= 200
                    changed = true
                    save()
                }
            }
            // Only the toggle sets changed. That one tab's title is rebuilt so its color matches
            // the new kind without rebuilding all tabs.
            if (changed) {
                findViewById<VerticalTabLayout>(R.id.tab_left).getTabAt(position).setTitle(tabAdapter.getTitle(position))
            }
        })

    }

    fun onSearchMenuItem(item: MenuItem?) {
        if (item?.itemId == R.id.action_search) {
            Searcher.start(context)
        }

    }

    fun onCreateMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.searchicon, menu)
    }

    @Keep
    fun refreshAllTags(site: Site?) {
        // Clearing nextpage stops load-more from fetching a page of the previous site while the
        // new tags load.
        nextpage = null
        findViewById<LinearLayout>(R.id.site_tag).removeAllViews()
        loadingView.show()

        val title = site?.title
        if (site != null && title != null) {
            currentSiteNameClick = title
            currentSiteId = site.sid
        }

        doAsync {
            // Runs on the background thread and writes the shared siteCats that showMoreTags reads
            // later.
            siteCats = topSite.getAllCat(site?.tags)
            if (siteCats.isNullOrEmpty()) {
                // retry a few times before giving up
                if (4 > tryLoading) {
                    tryLoading++
                    Handler(Looper.getMainLooper()).post { refreshAllTags(site) }
                } else {
                    uiThread {
                        Toast.makeText(ctx, "無法讀入檔案, 請檢查網路", Toast.LENGTH_LONG).show()
                        showLoadingTip()
                    }
                }
                return@doAsync
            }
            tryLoading = 0
            var hasOthers = false
            var firstTag: String? = null
            uiThread {
                // The range 7..7 only supplies its start, so each margin is 7.
                val margins = (7..7)
                val genParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(margins.start, margins.start, margins.start, margins.start)
                }
                var index = 0
                siteCats?.forEach {
                    // Categories marked more are not shown as tags. If any exist, a single "+" tag
                    // with keyword "+" is added, which opens the full dialog.
                    if (it.more) {
                        hasOthers = true
                        return@forEach
                    }
                    val tv = TagView(context, index, it.name, keyword = it.url)

                    tv.setOnClickListener(tagClickListener)
                    findViewById<LinearLayout>(R.id.site_tag).let { inbox ->
                        inbox.addView(tv)
                    }
                    index++
                    if (firstTag == null) {
                        firstTag = it.url
                    }
                }
                if (hasOthers) {
                    val tv = TagView(context, 999, "+更多", keyword = "+")
                    tv.setOnClickListener(tagClickListener)
                    findViewById<LinearLayout>(R.id.site_tag).let { inbox ->
                        inbox.addView(tv)
                    }

                }
                // The first category that has a tag here is loaded automatically, so selecting a
                // site always shows books once its categories arrive.
                firstTag?.let {
                    refreshBookList(it)
                }
            }
        }
    }

    /**
     * With clear set to false, books are appended, as load-more does. Otherwise the list is
     * replaced.
     */
    fun refreshBookList(url: String, clear: Boolean = true) {
        nextpage = null
        loadingView.show()
        findViewById<FloatingActionButton>(R.id.fab).hide()
        doAsync {
            val searchNetNovel = Novaler(context, NetNovel(url = url))
                    .getBooksItem(url)

            uiThread {
                if (searchNetNovel != null && searchNetNovel.novels.size > 0) {
                    // A next-page URL of five characters or fewer, for example "abc", is ignored.
                    // nextpage stays null and load-more then returns false.
                    searchNetNovel.nextpageurl?.takeIf { it.length > 5 }?.let {
                        nextpage = it
                    }
                    booksView.addBooks(searchNetNovel?.novels, clear)
                    currentSiteName = currentSiteNameClick
                    // The button is shown again only after a fresh list, not after an appended
                    // page.
                    if (clear) {
                        (findViewById<FloatingActionButton>(R.id.fab))?.show()
                    }
                } else {
                    Toast.makeText(ctx, "讀入失敗~可以使用[網頁找書]試試", Toast.LENGTH_LONG).show()
                }
                // Runs on both success and failure, so the loading dialog is always hidden.
                showLoadingTip()
            }
        }
    }

    fun reloadWebSite() {
        loadingView.show()
        doAsync {
            sites = ORMdb.getInstance()?.getSites()?.toMutableList()
            // An empty or missing site table is filled by SiteLoader and read again in the same
            // task.
            if (sites == null || sites?.size ?: 0 < 1) {
                SiteLoader.load(ctx)
                sites = ORMdb.getInstance()?.getSites()?.toMutableList()
            }
            val random = Random()
            // About one run in ten also calls SiteLoader.load after the sites were read. Its
            // result reaches the tabs only on a later reload.
            if (7 == random.nextInt(10)) {
                SiteLoader.load(ctx)
            }


            uiThread {
                // If no sites could be read, the tabs are not rebuilt and the loading dialog stays
                // shown.
                sites?.run {
                    refreshTabs()

                    siteNumber = this.size
                    if (this.size > 0) {
                        refreshAllTags(this[0])
                    }
                    showLoadingTip()
                }
            }
        }

    }

    fun refreshTabs() {
        // The long-press reads the position stored in the tab's tag, so removing a site requires a
        // full rebuild to renumber the tags.
        val longClick = View.OnLongClickListener { v: View? ->
            showSiteMenu(v?.tag as? Int)
            true
        }

        findViewById<VerticalTabLayout>(R.id.tab_left).run {
            removeAllTabs()
            (0 until tabAdapter.getCount()).forEach { position ->
                QTabView(ctx).setIcon(tabAdapter.getIcon(position))
                        .setTitle(tabAdapter.getTitle(position))
                        .setBadge(tabAdapter.getBadge(position))
                        .setBackground(tabAdapter.getBackground(position))
                        .apply {
                            tag = position
                            setOnLongClickListener(longClick)
                        }
                        .let {
                            addTab(it)
                        }

            }
        }
    }

    /**
     * Builds a dialog with one group of plain categories, then one group for each expandable
     * category found by collectSubCats. A group's header is added only when it has at least one
     * tag.
     */
    fun showMoreTags() {
        val subCats = arrayListOf<SiteCat>()
        val defParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT).apply {
            val margins = (7..7)
            setMargins(margins.start, margins.start, margins.start, margins.start)
        }
        // Stored so that tagClickListener and the web button can dismiss the dialog.
        tagDialog = context.alert {
            customView {
                scrollView {
                    linearLayout {
                        orientation = LinearLayout.VERTICAL
                        val padding = this@alert.ctx.dip(10)
                        setPadding(padding, padding, padding, padding)
                        FlexboxLayout(context).apply {
                            layoutParams = defParams
                            flexWrap = FlexWrap.WRAP
                            justifyContent = JustifyContent.SPACE_AROUND
                        }.let {
                            var index = 0
                            siteCats?.forEach { siteCat ->
                                if (siteCat.more) {
                                    collectSubCats(subCats, siteCat)
                                    return@forEach
                                }
                                val kv = TagView(context, 0, siteCat.name, keyword = siteCat.url)
                                kv.setOnClickListener(tagClickListener)
                                it.addView(kv)
                                index++
                            }
                            if (index > 0) {
                                addView(createTextView("分類"))
                                addView(it)
                            }
                        }
                        subCats.forEach { siteCat ->
                            val root = siteCat.url
                            FlexboxLayout(context).apply {
                                layoutParams = defParams
                                flexWrap = FlexWrap.WRAP
                                justifyContent = JustifyContent.SPACE_AROUND
                            }.let { categoriesBooks ->
                                var index = 0
                                siteCat.subs?.forEach { range ->
                                    if (range.more) {
                                        return@forEach
                                    }
                                    var url = range.url
                                    // A sub URL not starting with "http" is joined to its parent
                                    // category's URL. For example, root "R" and url "p2" give
                                    // "Rp2". Absolute URLs, or a parent without a URL, keep the
                                    // URL as it stands.
                                    val relativeUrl = url != null && !url.startsWith("http")

                                    // relative links are resolved against the parent category url
                                    if (relativeUrl && root != null) {
                                        url = "$root${range.url}"
                                    }
                                    val tag = TagView(context, 0, range.name, keyword = url)
                                    tag.setOnClickListener(tagClickListener)
                                    categoriesBooks.addView(tag)
                                    index++
                                }
                                if (index > 0) {
                                    addView(createTextView(siteCat.name))
                                    addView(categoriesBooks)
                                }

                            }
                        }
                        // This is a fallback for when no tag helps: it opens the selected site in
                        // MWebReader. Nothing happens if selectedPosition is out of range.
                        button {
                            onClick {
                                sites?.getOrNull(selectedPosition)?.let { site ->
                                    tagDialog?.dismiss()
                                    MWebReader.create(this@alert.ctx).openUrl(site.url)
                                }
                            }
                            text = "找不到書? 試試『網頁版』找書"
                        }
                    }.lparams(defParams)
                }
            }
        }.show()

    }
}
