/*
 * Shows a novel's detail screen as a custom FrameLayout: it inflates the detail layout, works out
 * which novel to show, fetches or searches for it, and binds it into the header views and three
 * tabs. loadNovel picks the path: a direct fetch through loadDetail, a source search, a host
 * callback, or binding the data already held. Every path ends in bindNovel or the error dialog.
 * bindNovel merges shadowNovel's longer fields in and may start two background searches that feed
 * shadowNovel, tabTags and tabLikes before TabAdapter rebuilds its pages from those shared sets.
 * Button and tag clicks become source switches, searches, or calls to the caller's listeners with
 * a novel set as the view's tag.
 */
package org.fennorel.atomic.h

import android.app.Activity
import android.content.Context
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.google.android.material.tabs.TabLayout
import org.fennorel.atomic.NovProxy
import org.fennorel.atomic.R
import org.fennorel.atomic.ZSSE
import org.fennorel.atomic.Novaler
import org.fennorel.atomic.toRelativeTime
import org.fennorel.cm.KUI
import org.fennorel.cm.TagView
import org.fennorel.cm.m.Book
import org.fennorel.cm.m.NSource
import org.fennorel.cm.m.NetNovel
import org.fennorel.cm.m.fromNetNovel
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.uiThread
import unnamed.CoverLoader
import unnamed.EventBus
import unnamed.dpToPx
import unnamed.loadingView
import unnamed.normalizeTitle
import unnamed.toDisplayText
import unnamed.withPayload

/**
 * When autoInit is true the layout is inflated and loading starts on the first attach; otherwise
 * the caller must set url, novelItem and the listeners and then call addDetailLayout, because
 * loadNovel reads them at once.
 */
class VDetail(
        var ctx: Context, val autoInit: Boolean = false
    ) :
    FrameLayout(ctx), View.OnClickListener {

    /**
     * Takes priority over novelItem in loadNovel whenever it is a valid URL.
     */
    var url = ""
    /**
     * Replaced by each novel that loads successfully, so later clicks and fallbacks use the newest
     * data.
     */
    var novelItem: NetNovel? = null //入的源小說
    /**
     * Cleared by loadDetail after one retry, so a failing detail leads to at most one extra
     * search.
     */
    var loadOtherSource = false // 遇到不完整資料時，再主動抓找來源
    /**
     * Set by every bindNovel; read and collection clicks pass it as the view tag.
     */
    var lastNovel: NetNovel? = null
    var viewInited = false
    /**
     * The book search writes intro, cover and author here; bindNovel merges it into the bound
     * novel, and the intro tab reads its intro.
     */
    var shadowNovel = NetNovel() //更新詳細資料用的影子

    var readListener: View.OnClickListener? = null
    var favListener: View.OnClickListener? = null
    var selfHostListener: SourceCallback? = null

    /**
     * One shared dialog; each load path dismisses it when it finishes.
     */
    val loadingView by lazy { ctx.loadingView("正在讀入中...", false) }

    val viewCache = mutableMapOf<Int, View?>()

    /**
     * The list order fixes the page positions: 0 shows the intro, 1 shows tabLikes, 2 shows
     * tabTags.
     */
    val tabTitles: List<String> = listOf("簡介", "相似小說", "標籤")
    /**
     * Pages cached by position; destroyItem removes entries, so a refresh rebuilds them.
     */
    val tabViews: HashMap<Int, View> = hashMapOf()
    /**
     * Sets collapse duplicates; the code here only ever adds to them, so entries from earlier
     * binds remain.
     */
    val tabTags = mutableSetOf<String>()
    val tabLikes = mutableSetOf<String>()
    val tabAdapter by lazy { TabAdapter(ctx, this) }

    /**
     * Copies a field from novel into shadowZ only when novel's string is longer or its number is
     * larger, so shadowZ keeps its own value on ties and nulls. For example, a 120-character intro
     * replaces a 40-character one, but not the reverse. bindNovel passes shadowNovel as the source
     * and the bound novel as the target; loadDetail passes the old novelItem into the fetched
     * novel.
     */
    fun mergeNovel(novel: NetNovel, shadowZ: NetNovel) {
        novel.run {
            if (name.isLongerThan(shadowZ.name)) shadowZ.name = name
            if (status.isLargerThan(shadowZ.status)) shadowZ.status = status
            if (category.isLongerThan(shadowZ.category)) shadowZ.category = category
            if (intro.isLongerThan(shadowZ.intro)) shadowZ.intro = intro
            if (cover.isLongerThan(shadowZ.cover)) shadowZ.cover = cover
            if (update.isLongerThan(shadowZ.update)) shadowZ.update = update
            if (chapter.isLargerThan(shadowZ.chapter)) shadowZ.chapter = chapter
            if (author.isLongerThan(shadowZ.author)) shadowZ.author = author
            if (uptime.isLargerThan(shadowZ.uptime)) shadowZ.uptime = uptime
        }
    }

    /**
     * A null receiver never wins and any non-null value beats a null one: 5 vs null is true, null
     * vs 5 is false, 5 vs 5 is false.
     */
    fun Int?.isLargerThan(other: Int?): Boolean {
        if (this == null) return false
        if (other == null) return true
        return this > other
    }

    /**
     * Compares lengths only, not content: "abc" vs "ab" is true, "ab" vs "cd" is false, "" vs null
     * is true.
     */
    fun String?.isLongerThan(other: String?): Boolean {
        if (this == null) return false
        if (other == null) return true
        return length > other.length
    }

    /**
     * Last step of every load path. It fills the views and also writes the cleaned author and
     * category back into novel. With needFillMore false, the background searches are skipped, as
     * the manual source switch does.
     */
    fun bindNovel(novel: NetNovel, needFillMore: Boolean = true) {
        loadingView.dismiss()

        // Pulls longer values found by earlier searches into novel before anything is shown, so a
        // re-bind keeps the richer intro, cover or author.
        mergeNovel(shadowNovel, novel)

        novel.cover?.let { s ->
            if (s.isNotEmpty()) CoverLoader.load(ctx, s, findCachedView(R.id.ivBookCover) as ImageView)
        }

        // Header category line: the status label first, then at most one category.
        val catList = mutableListOf<String>()
        // The author goes into tabTags before the placeholder check below; the tag tab skips such
        // words when drawing.
        novel.author?.let { a ->
            if (a.isNotEmpty()) tabTags.add(a)
        }
        val author = novel.author
        // Authors containing placeholder words are blanked in both novel and novelItem, so the
        // header shows its own fallback text.
        if (author.contains("暫無") || author.contains("作者") || author.contains("未知")) {
            novel.author = ""
            novelItem?.author = ""
        }
        // Only status 1 counts as finished; any other value shows the ongoing label.
        catList.add(if (novel.status == 1) "完結" else "連載中")


        if (novel.category.isNotEmpty()) {
            // category 有資料再用
            if (novel.category == "暫無") novel.category = ""

            // A comma list puts every part into tabTags but only the first into the header; for
            // example, "a,b" tags both and shows "a".
            if ( novel.category.contains(",") ) {
                novel.category.split(",").also {
                    tabTags.addAll(it )
                    catList.add(it[0])
                }
            } else {
                if (novel.category.isNotEmpty()) {
                    tabTags.add(novel.category)
                    catList.add(novel.category)
                }
            }
        }

        (findCachedView(R.id.tvBookListTitle) as TextView).text = novel.name.toDisplayText()

        (findCachedView(R.id.tvBookListAuthor) as TextView).text =
            if (novel.author.isNotEmpty()) novel.author.toDisplayText() else "暫無作者"

        (findCachedView(R.id.tvCatgory) as TextView).text = catList.joinToString(" | ")

        (findCachedView(R.id.tvLatelyUpdate) as TextView).text = novel.uptime.toRelativeTime("更新時間未知")

        lastNovel = novel

        // setOnClickListener replaces the previous listener, so repeated binds do not stack
        // handlers.
        findViewById<Button>(R.id.btnRead).also {
            it.setOnClickListener(this)
        }
        findViewById<Button>(R.id.btnwebsearch).also {
            it.setOnClickListener(this)
        }
        findViewById<Button>(R.id.btnReadAuto).also {
            it.setOnClickListener(this)
        }
        findViewById<Button>(R.id.btnJoinCollection).also {
            it.setOnClickListener(this)
        }

        // The adapter is attached on each bind; refresh then rebuilds every page from the current
        // sets.
        findViewById<ViewPager>(R.id.viewPager).also {
            it.adapter = tabAdapter
            findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(it)
        }
        tabAdapter.refresh()

        // A novel with neither resid nor url gets a warning, but binding goes on.
        if ( novel.resid.isEmpty() && novel.url.isEmpty() ) {
            val s = "此書有問題，有可能無法開啟，請嘗試換成其它來源"
            Toast.makeText(ctx, s, Toast.LENGTH_LONG).show()
        }

        if (needFillMore) {
            var shouldSearch = false
            // Searches if the cover or the intro is under 20 characters, or if either tag set has
            // fewer than 3 entries; a 15-character intro alone triggers it.
            if (20 > novel.cover.length || 20 > novel.intro.length) shouldSearch = true
            if (3 > tabTags.size) shouldSearch = true
            if (3 > tabLikes.size) shouldSearch = true

            if (shouldSearch) {
                // 兩個查詢都回來後才刷新頁籤
                var togo = 0
                // Overwrites shadowNovel's intro, cover and author outright rather than by length.
                // The intro tab then shows the longer of this intro and novelItem's, while the
                // cover reaches the view only on a later bind through mergeNovel.
                ZSSE.searchBook(novel.name, novel.author, false) { z ->
                    z ?.let {
                        shadowNovel.intro = it.intro
                        shadowNovel.cover = it.cover
                        shadowNovel.author = it.author

                        tabTags.addAll(it.tags)
                        tabLikes.addAll(it.like)
                    }
                    if (++togo > 1) tabAdapter.refresh()
                }
                ZSSE.searchLikes(novel.name) { r ->
                    r ?.let {
                        for (a in it) tabLikes.add(a)
                    }
                    if (++togo > 1) tabAdapter.refresh()
                }
            }
        }

        (findCachedView(R.id.btnReadAuto) as Button).visibility =
            if (NovProxy.isValidUrl(novel.url)) View.GONE else View.VISIBLE
    }

    /**
     * Inflates once and then starts loading; bindNovel finds its views in this inflated layout.
     */
    fun addDetailLayout() {
        //將本頁的 layout 加入
        if (viewInited) return
        // Stops a second inflate, also when the view is attached again with autoInit.
        viewInited = true
        // Inflated without a root, so the layout's root gets FrameLayout's default parameters when
        // added.
        addView(LayoutInflater.from(ctx).inflate(R.layout.detail, null))

        loadNovel()
    }

    /**
     * Supplied by a host that resolves "urn:" resids itself. loadNovel passes the resid as name,
     * and a null result falls back to loadMatchedSources.
     */
    fun interface SourceCallback {
        fun requestNovel(name: String, z: (NetNovel?) -> Unit)
    }


    /**
     * True for a named novel missing at most one of author, url and resid: a missing author alone
     * gives count 1 and true, a missing author and url give 2 and false. An empty name is always
     * false.
     */
    fun NetNovel.isSparse(): Boolean {
        // 有書名且缺少的欄位少於兩個
        if (name.isEmpty()) return false
        var count = 0
        if (author.isEmpty()) count++
        if (url.isEmpty()) count++
        if (resid.isEmpty()) count++

        return 2 > count
    }

    /**
     * Runs searchSources off the UI thread and binds its last result. With no results it fetches a
     * detail page when some URL has a positive id, and otherwise binds novelItem as it is. An
     * empty name goes straight to the error dialog.
     */
    fun searchBestVersion(n: NetNovel) {
        if ( n.name.isEmpty()) {
            showErrorAndExit()
            return
        }

        loadingView.show()

        val np = NovProxy(ctx, "", 999)
        doAsync {
            val sources = np.searchSources(n.name, n.author, false)
            uiThread {
                loadingView.dismiss()
                when {
                    !sources.isNullOrEmpty() -> {
                        val n3 = sources[sources.size - 1]
                        // A last result without a novel leaves the screen unbound after the
                        // loading view closes.
                        n3.novel ?.let {
                            // The source's url is copied onto its novel because bindNovel and the
                            // auto-read button read novel.url.
                            it.url = n3.url
                            novelItem = it

                            novelItem ?.let { bindNovel(it) }
                        }
                    }
                    else -> {
                        // Takes the first non-empty of n.url, the url field and novelItem's url;
                        // for example, an empty n.url and url "x" give "x".
                        val bookUrl = n.url.ifEmpty { url.ifEmpty { novelItem ?.url ?: "" }}
                        if ( NovProxy.getUrlId(bookUrl) > 0 ) loadDetail(bookUrl) else {

                            novelItem ?.let {
                                bindNovel(it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same search as searchBestVersion, but hands the result to fnc instead of binding. fnc runs
     * once per call, with null when there are no results or the last one has no novel. TagEvent
     * passes bookOnly true; the auto-read button passes false.
     */
    fun loadBestVersion(n: NetNovel, bookOnly: Boolean, fnc: (NetNovel?) -> Unit) {
        loadingView.show()

        val np = NovProxy(ctx, "", 999)
        doAsync {
            val sources = np.searchSources(n.name, n.author, bookOnly = bookOnly)
            uiThread {
                loadingView.dismiss()
                if ( !sources.isNullOrEmpty() ) {
                    val nx = sources[sources.size - 1]
                    nx.novel ?.let {
                        it.url = nx.url
                        fnc(it)
                    } ?: fnc(null)
                } else {
                    fnc(null)
                }
            }
        }
    }

    fun loadNovel() {

        loadingView.show()

        // Cleans the incoming novel first: placeholder authors are blanked, and titles of id-only
        // novels (no url but a resid) are normalized before any search uses the name.
        novelItem ?.let { n ->
            if (n.author.contains("暫無") || n.author.contains("作者") || n.author.contains("未知")) {
                n.author = ""
            }

            // 修正書名
            if ( n.url.isEmpty() && n.resid.isNotEmpty() ) {
                n.name = n.name.normalizeTitle()
            }
        }

        when {
            // Branches are tried in order and the first match wins, so loadOtherSource matters
            // only when neither url nor novelItem has a valid URL.
            url.isNotEmpty() && NovProxy.isValidUrl(url) -> loadDetail(url)
            novelItem == null -> showErrorAndExit()
            novelItem !!.url.isNotEmpty() && NovProxy.isValidUrl(novelItem !!.url) -> loadDetail(novelItem !!.url)

            loadOtherSource -> searchBestVersion(novelItem !!)
            // Only resids containing "urn:" go to the host; the callback dismisses the loading
            // view before either outcome.
            selfHostListener != null && "urn:" in novelItem !!.resid -> {
                val item = novelItem!!
                selfHostListener ?.requestNovel(item.resid) { n ->
                    loadingView.dismiss()
                    if (n == null) {
                        loadMatchedSources( item, false)
                    } else {
                        // 修正書名
                        if ( n.url.isEmpty() && n.resid.isNotEmpty() ) {
                            n.name = n.name.normalizeTitle()
                        }

                        novelItem = n
                        bindNovel(n)
                    }
                }
            }

            // A non-empty URL that failed the validity check is bound without fetching;
            // bindNovel's own searches may still fill gaps.
            novelItem!!.url.isNotEmpty() -> bindNovel(novelItem !!)
            else -> loadMatchedSources( novelItem !!, false)
        }
    }

    /**
     * Dismisses loading before the match search, and passes firstOne to Searcher.findMatch
     * unchanged; both callers here pass false.
     */
    fun loadMatchedSources(n: NetNovel, firstOne: Boolean = false){

        // 從多個來源中挑選 , 最接近期望的
        loadingView.dismiss()
        Searcher.findMatch(ctx, n, firstOne) { s: NSource? ->
            s ?: run {
                // 無來源的情複下 , 有資料先顯示
                if (n.isSparse()) {
                    bindNovel(n, true)
                } else {
                    showErrorAndExit()
                }
            }
            s ?.let { src ->
                src.novel ?.let { k ->
                    k.url = src.url
                    bindNovel(k, true)
                }
            }
        }
    }

    fun loadDetail(bookUrl: String) {
        doAsync {
            // The loader is chosen per URL by Novaler.forUrl and runs off the UI thread; the
            // loading view stays up until the result arrives.
            val n = Novaler.forUrl(bookUrl, ctx).fetchNovel(bookUrl)
            uiThread {
                loadingView.dismiss()

                if ( n == null) {
                    // On failure the loading view is already dismissed, and nothing is bound
                    // unless loadOtherSource starts a search. It does so once: a detail that
                    // fails again after it ends with the toast.
                    if (loadOtherSource) {
                        loadOtherSource = false
                        novelItem ?.let { searchBestVersion(it) }
                    } else {
                        val s = "無法讀入檔案, 請換成其它來源試試"
                        Toast.makeText(ctx, s, Toast.LENGTH_LONG).show()
                    }
                } else {
                    // The old novelItem's longer fields fill the fetched novel, so list data is
                    // kept where the detail page has less.
                    novelItem?.let { mergeNovel( it, n ) }
                    novelItem = n
                    bindNovel( n )
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        // Inflating before super puts the layout in place as the view attaches; addDetailLayout's
        // guard turns later attaches into no-ops.
        if (autoInit) addDetailLayout()
        super.onAttachedToWindow()
    }

    /**
     * Clicks are matched by view id. Read and collection clicks pass lastNovel as the view's tag
     * to the caller's listener, and do nothing without one.
     */
    override fun onClick(v: View?) {
        val vid = v?.id
        if (v?.id == findViewById<Button>(R.id.btnRead).id) {

            readListener ?.run {
                lastNovel?.let { v?.tag = it }
                // Inside run this resolves to the listener's onClick, not this method.
                onClick(v)
            }
        }
        else if (vid == findViewById<Button>(R.id.btnJoinCollection).id) {

            favListener ?.run {
                lastNovel?.let { v?.tag = it }
                onClick(v)
            }
        }
        else if (vid == findViewById<Button>(R.id.btnwebsearch).id) {
            // 手動更換來源
            val n1 = lastNovel ?: novelItem ?: return

            // Uses lastNovel, or novelItem before anything was bound; it is converted to a Book
            // for the source chooser.
            val n2 = Book().fromNetNovel(n1)

            // The chosen source's novel is bound with needFillMore false, so no extra searches
            // run; a choice without a novel is ignored.
            Searcher.chooseSource(ctx, n2, true) {s ->
                val n3 = s.novel ?: return@chooseSource

                n3.url = s.url
                bindNovel(n3, false)

                Toast.makeText(ctx, "來源已經更換 ${s.name}", Toast.LENGTH_SHORT).show()
            }
        }
        else if (vid == findViewById<Button>(R.id.btnReadAuto).id) {
            val n1 = lastNovel ?: novelItem ?: return

            if (n1.name.isEmpty()) {
                showErrorAndExit(); return
            }
            // Without a readListener the search would be useless, so it is not started.
            readListener ?:return
            // A found novel replaces novelItem and goes to readListener as the view tag, while
            // lastNovel still holds the bound one.
            loadBestVersion(n1, false){ n ->
                if ( n == null ) {
                    val s = "暫無可用來源"
                    Toast.makeText(ctx, s, Toast.LENGTH_LONG).show()
                } else {
                    novelItem = n

                    v?.tag = n
                    readListener ?.onClick(v)
                }
            }
        }
    }

    /**
     * Dismisses loading and shows a dialog whose callback finishes the host when ctx is an
     * Activity; with any other Context the screen stays open.
     */
    fun showErrorAndExit() {
        loadingView.dismiss()
        KUI.showDialog(ctx,  listOf(
            "無法讀入檔案, 請檢查網路或換一本再試",
            "無法讀入", "退出", "-"
        )) {
            val a = ctx as? Activity
            a?.finish()
        }
    }


    /**
     * Caches only non-null results, so an id not yet in the tree is looked up again on each call;
     * once cached, the same View is returned.
     */
    private fun findCachedView(x: Int): View? {
        return viewCache[x] ?: kotlin.run {
            findViewById<View>(x)?.also { viewCache.set(x, it) }
        }
    }



    /**
     * Builds a wrapping FlexboxLayout lazily. getBoxIfNotEmpty returns null until addView or
     * addText has run, so callers add the box only when it has content.
     */
    class FlexboxView(val ctx: Context) {
        private var hasChildren = false

        val boxLp by lazy{
            // -1 is MATCH_PARENT for both sides; setMargins takes pixels, so these margins are 7
            // px, not dp.
            LinearLayout.LayoutParams(-1, -1).apply {
                setMargins(7, 7, 7, 7)
            }
        }

        val box by lazy {
            FlexboxLayout(ctx).apply {
                layoutParams = boxLp
                flexWrap = FlexWrap.WRAP
                justifyContent = JustifyContent.SPACE_AROUND
            }
        }

        fun addText(txt: String) {
            val b = TextView(ctx).apply {
                text = txt.toDisplayText()
                textSize = 18f
            }
            addView(b)
        }

        fun getBoxIfNotEmpty(): FlexboxLayout? {
            return if (!hasChildren) null else box
        }

        fun addView(view: View) {
            hasChildren = true
            box.addView(view)
        }
    }

    /**
     * Pages are built on demand and cached in parent.tabViews. Because getItemPosition returns
     * POSITION_NONE, each notifyDataSetChanged destroys and rebuilds every page, so new tags or
     * intros appear.
     */
    class TabAdapter(val ctx: Context, private val parent: VDetail) : PagerAdapter() {

        override fun getCount(): Int {
            return parent.tabTitles.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Reuses the cached page for this position if one exists, or builds it and stores it.
            val v = parent.tabViews.getOrPut(position) {

                ctx.scrollView {
                    linearLayout {
                        val b = context.dpToPx(10)
                        padding = b

                        when (position) {
                            0 -> {
                                // 取兩份簡介中較長的
                                val s1 = this@TabAdapter.parent.novelItem?.intro ?: ""
                                val s2 = this@TabAdapter.parent.shadowNovel.intro ?: ""

                                // Ties keep novelItem's intro: with 80 characters each,
                                // novelItem's is shown.
                                val b = if (s2.length > s1.length) s2 else s1

                                if (b.isEmpty()) {
                                    val v1 = FlexboxView(context)
                                    v1.addText("暫無簡介")
                                    v1.getBoxIfNotEmpty()?.let { addView(it) }
                                } else {
                                    val a = b.toDisplayText()
                                    textView {
                                        textSize = 18f
                                        text = a
                                    }
                                }
                            }
                            // Entries with placeholder words are skipped and not counted, so a set
                            // holding only placeholders still shows the empty-state text.
                            1, 2 -> {
                                val v1 = FlexboxView(context)
                                val tagSet: MutableSet<String> =
                                    if (1 == position) this@TabAdapter.parent.tabLikes else this@TabAdapter.parent.tabTags

                                var got = 0
                                if (tagSet.size > 0) {

                                    // One TagEvent per page; its type is the page position, which
                                    // picks the click action.
                                    val te = TagEvent(ctx, position, this@TabAdapter.parent)
                                    tagSet.forEach { s ->
                                        if (s.contains("暫無") || s.contains("作者") || s.contains("未知")) return@forEach

                                        got++
                                        TagView(context, 0, s, -1, s).also {
                                            it.setOnClickListener(te.clickListener)
                                            v1.addView(it)
                                        }
                                    }
                                }
                                if (1 > got) {
                                    v1.addText("暫無檔案")
                                }

                                val v2 = v1.getBoxIfNotEmpty()
                                if (v2 != null) addView(v2)
                            }
                        }

                    }
                }
            }

            // The same object is returned as the page key that isViewFromObject compares by
            // identity.
            container.addView(v)
            return v
        }

        override fun getPageTitle(position: Int): CharSequence {

            return parent.tabTitles[position]
        }


        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * Drops the cached page so the next instantiateItem builds a fresh one; a position with no
         * cached page is left alone.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            //移除被取代的頁
            parent.tabViews[position]?.also {

                container.removeView(it)
                parent.tabViews.remove(position)
            }
        }

        // 每次刷新都重建頁面
        override fun getItemPosition(object1: Any): Int {
            return POSITION_NONE
        }

        /**
         * Called after each bind and once both searches finish.
         */
        fun refresh() {
            notifyDataSetChanged()
        }
    }


    /**
     * Handles clicks on tag views and acts only when the view's tag is a String. Type 2 runs a
     * text search for it. Type 1 looks the title up with bookOnly true and posts the found novel,
     * or falls back to a text search when nothing is found. Any other type does nothing.
     */
    class TagEvent(val ctx: Context, val type: Int, parent: VDetail) {
        val clickListener: View.OnClickListener = View.OnClickListener {  v ->
            val tag = v.tag
            if (tag is String) {
                when (type) {

                    2 -> {
                        val sOU = Searcher.of(ctx)
                        sOU.search(tag)
                    }
                    1 -> {
                        val n = NetNovel()
                        n.name = tag

                        parent.loadBestVersion(n, true) {
                            if ( it == null ) {
                                val sOU = Searcher.of(ctx)
                                sOU.search(n.name)
                            } else {

                                // The found novel leaves this view as a Message payload on the
                                // default EventBus rather than being bound here.
                                EventBus.getDefault().post(
                                    Message().withPayload(100112, it, ctx)
                                )
                            }

                        }
                    }
                }
            }
        }
    }

}
