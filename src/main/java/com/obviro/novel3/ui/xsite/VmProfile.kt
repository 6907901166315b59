/*
 * Backs a book profile screen: it shows the opened book, loads its chapter list, and searches
 * other sources by name and author when that book needs a source or its fetches fail. Candidates
 * go into `items`, deduplicated through `itemByBook` and `urls`. `runChapters` fetches chapters
 * for up to three at a time, and the first candidate with chapters reaches `fetchChapters`, which
 * sets `finished`, cancels the other jobs and the search, and applies that candidate. `JobCounter`
 * counts open fetch slots and calls `scheduleNext` when a batch ends with no chapters, which
 * retries candidates or starts a new search. Results, book info, the found count, shelf state,
 * tips and related sections are published through LiveData, mostly with `postValue` because the
 * work runs on `Dispatchers.Default`.
 */
package com.obviro.novel3.ui.xsite

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.dalnovan.ISource
import io.legado.app.Yuedu
import io.legado.app.model.webBook.SearchModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.fennorel.atomic.orDefault
import org.fennorel.misc.KUIX
import unnamed.Book2
import unnamed.Books
import unnamed.BookshelfDb
import unnamed.Chapter
import unnamed.FeatureSection
import unnamed.FoundBook
import unnamed.Router
import unnamed.SearchBooks
import unnamed.ShelfMapper
import unnamed.Toasts
import unnamed.Tokens
import unnamed.UrlUtils
import unnamed.related

class VmProfile(private val ctx: AppCompatActivity, private val openBook: Book2) : ViewModel() {
    companion object {
        /**
         * Shared by every instance through the companion object; `onLoadingChanged` sets it from
         * `Tokens.create()` while it is still below 1.
         */
        private var initToken = 0
    }

    /**
     * Assigned in `init` before anything reads it, and replaced by the winning candidate in
     * `fetchChapters`.
     */
    private lateinit var book: Book2
    private var shelfSynced = false
    /**
     * Set in `init` when the opened book already has a shelf record; `startReading` then writes
     * the current book back into that record.
     */
    private var bookshelfId: String? = null
    private var searchModel: SearchModel? = null
    private var foundCount: Int = 0
    /**
     * Once true, `runChapters`, `scheduleNext` and the search callback stop starting work;
     * `changeSource` and `removeSource` set it back to false.
     */
    private var finished = false
    private var relatedCount = 0
    /**
     * Delay in milliseconds before the first slow-loading tip; each later tip waits `slowTipDelay
     * * 2`.
     */
    private var slowTipDelay = 5000L
    private var results: List<Chapter> = ArrayList()
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Order matters: `scheduleNext` and `fetchChapters` pick the first matching candidate in this
     * list.
     */
    private var items: MutableList<FoundBook> = ArrayList()
    private var itemByBook: HashMap<Book2, FoundBook> = HashMap()
    /**
     * Holds the `bookUrl` of each search result already taken, so later search batches skip it.
     */
    private var urls: MutableSet<String> = LinkedHashSet()
    private var jobCounter: JobCounter = JobCounter(this)
    private var jobs: MutableList<Job> = ArrayList()
    private val loading = MutableLiveData(false)
    /**
     * Query book shared by `searchSources` and `SourceChanger`; `copyBookInfo` keeps its source
     * fields in step with the book shown.
     */
    private var searchBook = Book2(source = openBook.source)
    private val slowTips = listOf(
        "如長時間無法讀入，請換源試試",
        "小說標題，點我可以進階搜尋",
        "如很久也找到可用來源，可試試搜尋書名",
        "現在搜尋的速度有些慢，真的抱歉",
        "搜尋速度有些慢，但不用擔心會越用越快，因為我會把慢源逐漸拿掉"
    )

    //  View Model Properties
    private val tipsEnabled = MutableLiveData(true)
    private val inShelf = MutableLiveData(false)
    private val foundCountLive = MutableLiveData(0)
    private val resultsLive = MutableLiveData(listOf<Chapter>())
    private val bookLive = MutableLiveData<Book2?>(null)
    private var relatedLive = MutableLiveData<List<FeatureSection>?>(null)
    private var source: ISource = Books.sourceOf(openBook)

    init {
        init()
    }

    fun reset() {
    }

    /**
     * Runs on the main thread through the `loading` observer. True turns tips on if they are off.
     * False with results marks the work finished and turns tips off. False with no results leaves
     * the tips unchanged.
     */
    private fun onLoadingChanged(it: Boolean) {
        if (1 > initToken) {
            initToken = Tokens.create()
        }
        if (it) {
            if (it != tipsEnabled.value) {
                tipsEnabled.postValue(true)
            }
            return
        }
        if (results.isEmpty()) {
            return
        }
        finished = true
        tipsEnabled.postValue(false)
    }

    /**
     * Each batch the search callback delivers is filtered against `urls`, wrapped as candidates,
     * and the new ones get chapter fetches. The search is cancelled once work is finished or more
     * than `sz` candidates have been found.
     */
    private fun searchSources() {
        finished = false
        loading.postValue(true)
        val name = searchBook.name.orDefault()
        val author = searchBook.author.orDefault()
        val sz = 10
        searchModel = Yuedu.searchByNameAndAuthor(name, author, sz) { books ->
            val news = books.filter { !urls.contains(it.bookUrl) }
            if (news.isNotEmpty()) {
                val added = ArrayList<FoundBook>()
                news.forEach {
                    val novel = SearchBooks.toBook(it) ?: return@forEach
                    val fb = FoundBook(novel)
                    if (addItem(fb)) {
                        added.add(fb)
                    }
                }
                // `foundCount` is checked before it grows, so only the first batch that adds
                // candidates has its first candidate applied.
                if (1 > foundCount && added.isNotEmpty()) {
                    applyItem(added.first())
                }
                runChapters(added)
                foundCount += added.size
                getFoundCountLive().postValue(foundCount)
            }
            // For example, batches adding 6 and then 5 candidates bring `foundCount` to 11, which
            // exceeds 10, so the search is cancelled.
            if (isFinished() || foundCount > sz) {
                cancelSearch()
            }
        }
    }

    /**
     * Matches on source and URL rather than equality, so a separate copy of the same book is
     * found.
     */
    private fun findItem(np: Book2): FoundBook? {
        return items.firstOrNull {
            np.source == it.book.source && np.url == it.book.url
        }
    }

    fun cancelSearch() {
        searchModel?.cancelSearch()
    }

    fun ensureSource() {
        // `Books.needsSource` is called here for its effect; its return value is not used.
        if (!shelfSynced && !Books.isResolved(book)) {
            Books.needsSource(book)
        }
    }

    fun getFoundCountLive(): MutableLiveData<Int> {
        return foundCountLive
    }

    /**
     * Returns false for a duplicate, whether by `Book2` equality (the map key) or by source and
     * URL. A URL is recorded only when it is non-empty.
     */
    private fun addItem(fb: FoundBook): Boolean {
        if (fb.book in itemByBook) {
            return false
        }
        if (findItem(fb.book) != null) {
            return false
        }
        if (!fb.book.url.isNullOrEmpty()) {
            urls.add(fb.book.url!!)
        }
        itemByBook[fb.book] = fb
        items.add(fb)
        return true
    }

    private fun fetchChapters(dq: FoundBook?) {
        // Falls back to the first candidate whose fetch succeeded (state 2). It does nothing when
        // there is none or when the chosen candidate has no chapters.
        val fb = dq
            ?: items.firstOrNull {
                it.state == 2
            }
            ?: return
        if (fb.chapters.isNullOrEmpty()) {
            return
        }
        // Commits to this candidate. Every tracked fetch job and the search are stopped before it
        // is applied, so later results cannot replace it.
        finished = true
        jobs.forEach { it.cancel() }
        jobs.clear()
        cancelSearch()
        applyItem(fb)
        if (isInShelf()) {
            book = fb.book
        } else {
            book = fb.book
        }
    }

    /**
     * Returns false when the candidate's book still needs a source. In that case the book info is
     * shown and a source search starts instead of a chapter fetch.
     */
    private fun applyItem(fb: FoundBook): Boolean {
        addItem(fb)
        if (Books.needsSource(fb.book)) {
            updateBookInfo(fb.book)
            searchSources()
            return false
        }
        updateBookInfo(fb.book)
        val lastResults = fb.chapters
        if (lastResults.isNullOrEmpty()) {
            // `runChapters` uses `checkFinished`, so it does nothing here while `finished` is
            // already true.
            runChapters(listOf(fb))
        } else {
            finished = true
            results = fb.chapters!!
            postResults()
            loading.postValue(false)
        }
        // When no fetch ran synchronously, `results` may still hold an earlier list at this point.
        if (results.isNotEmpty()) {
            ensureSource()
        }
        return true
    }

    fun postResults() {
        resultsLive.postValue(results)
    }

    // Fetches chapters for up to three candidates; state 1 = loading, 2 = chapters found, 3 = failed
    fun runChapters(
        marker: List<FoundBook>?,
        checkFinished: Boolean = true
    ) {
        // `&&` binds tighter than `||`, so this reads `(checkFinished && finished) || marker is
        // null or empty`.
        if (checkFinished && finished || null == marker || marker.isEmpty()) {
            return
        }
        // Local to this call and captured by its jobs. Once any candidate in this batch yields
        // chapters, a later failure in the same batch does not trigger `scheduleNext`.
        var hasBook = false
        // The counter grows by the candidates below (the first three), each of which starts a
        // job or releases a slot.
        jobCounter.add(minOf(marker.size, 3))
        marker
            .take(3).forEach { fb ->
                if (fb.state != 1 && 2 != fb.state && !finished) {
                    fb.state = 1
                    fb.tries = fb.tries + 1
                    val job = Books.sourceOf(fb.book).chapters(fb.book)
                        .catch { }
                        .onCompletion {
                            if (fb.chapters.isNullOrEmpty()) {
                                fb.state = 3
                                jobCounter.finish(hasBook, fb)
                            }
                        }
                        .onEach { chapters ->
                            if (!chapters.isNullOrEmpty()) {
                                hasBook = true
                                fb.state = 2
                                fb.chapters = chapters.filterNotNull()
                                jobCounter.release()
                                fetchChapters(fb)
                            }
                        }
                        .launchIn(scope)
                    jobs.add(job)
                } else {
                    jobCounter.release() // skipped, counted as done
                }
            }
    }

    /**
     * Called when a batch fails completely and after a source is removed. It prefers a candidate
     * that already has chapters; otherwise it retries the others.
     */
    private fun scheduleNext(marker: FoundBook? = null) {
        if (finished) {
            return
        }
        if (items.isEmpty()) {
            return
        }
        val it = items.firstOrNull {
            it.state == 2 && !it.chapters.isNullOrEmpty()
        }
        if (null != it) {
            fetchChapters(it)
            return
        }
        val list = items.filter {
            // Excludes the candidate that just failed. `tries <= 2` lets a candidate start at most
            // three fetches, because `runChapters` increments `tries` before fetching.
            !(it.state == 2)
                    && it != marker
                    && it.tries <= 2
        }
        // nothing left to try, search for more sources
        if (list.isEmpty()) {
            searchSources()
            return
        }
        runChapters(list)
    }

    private fun init() {
        // Shelf lookup by `resid` decides the initial `inShelf` value and the record that
        // `startReading` later updates.
        val ast = BookshelfDb.get().findByResid(openBook.resid)
        if (null != ast) {
            inShelf.value = true
            bookshelfId = ast._id
        }
        // Passes `true` so only the opened book sets the search name and author; later candidates
        // change only the source fields.
        copyBookInfo(openBook, true)
        val fb = FoundBook(openBook)
        book = fb.book
        updateBookInfo(fb.book)
        loading.observe(ctx) {
            onLoadingChanged(it)
        }
        // `applyItem` runs off the main thread, which is why the LiveData it touches is updated
        // with `postValue`.
        scope.launch {
            applyItem(fb)
        }
        scheduleSlowTips()
        fetchRelate(listOf(source), openBook)
    }

    /**
     * Merges the new book with the one shown. It keeps the longer cover, intro and words text, the
     * lower status and uptime, and a tag union. For example, current tags "a,b" and new tags "b,c"
     * give "b,c,a". Current tags of two characters or fewer are simply replaced.
     */
    fun updateBookInfo(np: Book2) {
        val current = bookLive.value
        if (null != current) {
            // An equal book returns before the intro and source-name defaults below are filled in.
            if (np == current) {
                return
            }
            val curLength = current.tags?.length ?: 0
            val newLength = np.tags?.length ?: 0
            if (newer(np.cover, current.cover)) {
                np.cover = current.cover
            }
            if (newer(np.intro, current.intro)) {
                np.intro = current.intro
            }
            if (newer(np.words, current.words)) {
                np.words = current.words
            }
            if (np.status > current.status) {
                np.status = current.status
            }
            if (np.uptime > current.uptime) {
                np.uptime = current.uptime
            }
            if (curLength > 2) {
                if (newLength < 1) {
                    np.tags = current.tags
                } else {
                    val tags = LinkedHashSet<String>()
                    tags.addAll(np.tags!!.split(","))
                    tags.addAll(current.tags!!.split(","))
                    np.tags = tags.joinToString(",")
                }
            }
        }
        if (null == np.intro) {
            np.intro = ""
        }
        if (np.sourceName.isNullOrEmpty()) {
            np.sourceName = Books.sourceName(np)
        }
        copyBookInfo(np)
        bookLive.postValue(np)
    }

    fun copyBookInfo(np: Book2, z: Boolean = false) {
        val q = searchBook
        if (z) {
            q.name = np.name
            q.author = np.author
        }
        q.resid = np.resid
        q.site = np.site
        q.source = np.source
        q.sourceName = np.sourceName
    }

    // true when right is longer than left
    fun newer(left: String?, right: String?): Boolean {
        if (null == right) {
            return false
        }
        val sz = left?.length ?: 0
        return right.length > sz
    }

    fun getBookLive(): MutableLiveData<Book2?> {
        return bookLive
    }

    fun isFinished(): Boolean {
        return finished
    }

    fun setFinished(y: Boolean) {
        this.finished = y
    }

    fun getRelatedCount(): Int {
        return relatedCount
    }

    fun setRelatedCount(z: Int) {
        this.relatedCount = z
    }

    /**
     * Repeats while the book is not readable. The tip is shown on the main looper, and each repeat
     * launches a new coroutine with `slowTipDelay * 2` (10000 ms). The tips stop once `isReadable`
     * turns true.
     */
    fun scheduleSlowTips(l: Long = slowTipDelay) {
        ctx.lifecycleScope.launchWhenResumed {
            withContext(Dispatchers.Default) {
                delay(l)
                if (!isReadable()) {
                    Handler(Looper.getMainLooper())
                        .post {
                            val tip = slowTips
                                .random()
                            Toasts.show(tip)
                        }
                    scheduleSlowTips(slowTipDelay * 2)
                }
            }
        }
    }

    /**
     * Skips the remaining sites once more than one section has been found. The count is
     * overwritten by each site's number of non-empty sections, so a later site with zero sections
     * resets it to 0.
     */
    fun fetchRelate(sites: List<ISource>, book: Book2) {
        scope.launch {
            for (site in sites) {
                if (getRelatedCount() > 1) {
                    continue
                }
                val sections = site.related(book, 1)
                    .catch { }
                    .toList()
                val list = sections.filter { it.items.isNotEmpty() }
                setRelatedCount(list.size)
                if (list.isNotEmpty()) {
                    getRelatedLive().postValue(list)
                }
            }
        }
    }

    /**
     * With `z` true the call only adds to the shelf and never removes. Either way the book must be
     * readable first.
     */
    fun toggleShelf(z: Boolean = false) {
        if (!isReadable()) {
            Toasts.show("操作失敗，正在載入檔案中，請稍後再試！")
            return
        }
        if (z && isInShelf()) {
            return
        }
        if (isInShelf()) {
            inShelf.value = false
            Router.get().removeFromShelf(book.resid)
        } else {
            inShelf.value = true
            Toasts.success("成功加入書架")
            Router.get().addToShelf(book)
        }
    }

    fun changeSource() {
        val v = SourceChanger(searchBook)
        v.reloadSources()
        v.addChangeListener(object : VmChange.BookCallback {
            override fun onBook(novel: Book2) {
                // The picked book reuses an existing candidate matched by source and URL, so its
                // state and tries carry over.
                var fb = findItem(novel)
                if (null == fb) {
                    fb = FoundBook(novel)
                }
                if (fb.state == 3) {
                    fb.state = 0 // allow a failed source to be tried again
                }
                // `finished` is cleared before `applyItem` so the `checkFinished` guard in
                // `runChapters` does not stop the new fetch.
                loading.postValue(true)
                setFinished(false)
                applyItem(fb)
                v.dismiss()
            }
        })
        v.show(ctx.supportFragmentManager, "findx")
    }

    fun openSourceUrl() {
        // Only web URLs are opened, in an external viewer.
        val safeUrl = book.url ?: return
        if (!UrlUtils.isWebUrl(safeUrl)) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(safeUrl))
        ctx.startActivity(intent)
    }

    fun startReading(isArray: IntArray? = null) {
        if (!isReadable()) {
            Toasts.show("正在讀檔，暫時無法閱讀")
            return
        }
        // Writes the current book, which may now come from another source, back into the existing
        // shelf record before opening the reader.
        if (!bookshelfId.isNullOrEmpty()) {
            BookshelfDb.get().update(bookshelfId, ShelfMapper.toShelfRecord(book))
        }
        Router.get().openReader(ctx, book, false, isInShelf())
    }

    /**
     * `count` is the number of open candidate slots across all batches. A skip or a success
     * releases a slot, and a failure finishes one.
     */
    class JobCounter(private val vm: VmProfile) {
        var count = 0

        // The jobs end on several threads at once.
        @Synchronized
        fun add(i: Int) {
            count += i
        }

        @Synchronized
        fun release() {
            count--
        }

        @Synchronized
        fun finish(hasBook: Boolean, fb: FoundBook) {
            count--
            if (1 > count && !hasBook) {
                vm.scheduleNext(fb)
            }
        }
    }

    fun getTipsEnabledLive(): MutableLiveData<Boolean> {
        return tipsEnabled
    }

    fun getResultsLive(): MutableLiveData<List<Chapter>> {
        return resultsLive
    }

    fun editBookName() {
        Router.get().openSearch(ctx, book.name)
    }

    fun getInShelfLive(): MutableLiveData<Boolean> {
        return inShelf
    }

    fun getRelatedLive(): MutableLiveData<List<FeatureSection>?> {
        return relatedLive
    }

    fun removeSource() {
        KUIX.Ask(ctx)
            .title("書源管理")
            .message("當前來源是：${Books.sourceName(book)}\n\n" +
                    "如當前書源搜尋出來的書質量很差，可以移除當前來源不再使用\n\n" +
                    "確定要移除嗎？")
            .positive("移除") {
                // If no source is found for the book's site, nothing happens after confirmation.
                val site = book.site
                val news = Yuedu.getBookSourceByUrl(site)
                news?.let {
                    Router.get().removeSource(it)
                    val item = findItem(book)
                    // The candidate is dropped from both the list and the map. Its URL stays in
                    // `urls`, so the search will not offer it again.
                    if (null != item) {
                        itemByBook.remove(item.book)
                        items.remove(item)
                    }
                    setFinished(false)
                    scheduleNext()
                }
            }
            .negative("取消")
            .show()
    }

    /**
     * Readable requires three things: a resolved source, a non-empty chapter list, and `finished`.
     */
    fun isReadable(): Boolean {
        val b = book
        if (Books.needsSource(b)) {
            return false
        }
        return results.isNotEmpty() && finished
    }

    fun isInShelf(): Boolean {
        // A null value is treated as not in the shelf.
        return inShelf.value ?: false
    }

}
