/*
 * Gathers other sources' copies of one book so the reader can switch to another source.
 * Construction starts a search on every readable native source and one rule-based search; results
 * similar to the book's name and author are deduplicated by source and url and posted as a list
 * through liveChapters. An atomic counter tracks the running searches, and cancelSearch runs when
 * the last one ends or once more than ten entries have been added. Chapter counts load afterwards,
 * three at a time via checkChapterSizes or for one entry via chapterState. An entry's state goes
 * from 0 to 1 while loading, to 2 once chapters arrive, and checkChapterSizes sets 3 when none do.
 */
package com.obviro.novel3.ui.xsite

import android.util.Pair
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.MutableLiveData
import com.dalnovan.NSource
import com.dalnovan.catchIo
import io.legado.app.Yuedu
import io.legado.app.model.webBook.SearchModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import org.fennorel.misc.XLSet
import org.fennorel.xcore.toKeyword
import java.util.concurrent.atomic.AtomicInteger
import unnamed.Book2
import unnamed.BookConverter
import unnamed.HomeNovels
import unnamed.Similarity
import unnamed.SiteBook
import unnamed.SourceConfig
import unnamed.keyOf

class VmChange(private val book: Book2) {
    // Compose state, so the sheet shows the chapter counts as soon as the search ends.
    var active by mutableStateOf(false)

    fun interface BookCallback {
        fun onBook(b: Book2)
    }

    var listener: BookCallback? = null
    val liveChapters = MutableLiveData<List<SiteBook>>(listOf())
    private val datas = XLSet<SiteBook> { it.book.keyOf() }
    private val chapters = mutableListOf<SiteBook>()
    private val jobs = mutableListOf<Job>()
    /**
     * Chapter-list loads started by checkChapterSizes that have not yet completed; at zero the
     * next batch begins.
     */
    var pendingChapters = 0
    /**
     * Entries added since startSearch. Cancel does not reset it, so once it passes ten, every
     * later batch calls cancelSearch again.
     */
    var addedCount = 0

    private lateinit var mSimilar: Similarity<Book2>

    // The sources' searches answer on several threads at once.
    @Synchronized
    fun addChapters(list: List<Book2>?) {
        if (list.isNullOrEmpty()) return
        list.forEach {
            if (it.update.isNullOrEmpty()) {
                it.update = "未知新章節名"
            }
            // Two results count as duplicates only when both source and url match.
            if (findExisting(it) == null) {
                val sc = SiteBook(it)
                datas.add(sc)
                addedCount++
            }
        }
        // 已收集足够的结果, 停止搜索
        if (addedCount > 10) {
            cancelSearch()
        }
        notifyChanged()
    }

    /**
     * Returns LiveData that starts at 0. An unchecked entry starts a load that posts the list
     * size, or -1 if no non-empty list came before completion. Any other state reports the stored
     * count at once, which is still 0 while another load runs.
     */
    fun chapterState(entry: SiteBook): MutableLiveData<Int> {
        val data = MutableLiveData<Int>(0)
        if (entry.state == 0) {
            entry.state = 1
            val m = HomeNovels.sourceOf(entry.book).chapters(entry.book)
                .catch { }
                .onCompletion {
                    // Errors are swallowed by catch, so a failed load also lands here with
                    // chapterCount at 0 and posts -1.
                    if (1 > entry.chapterCount) {
                        data.postValue(-1)
                    }
                }
                .onEach { l ->
                    if (!l.isNullOrEmpty()) {
                        entry.state = 2
                        entry.chapterCount = l.size
                        data.postValue(entry.chapterCount)
                    }
                }
                .launchIn(HomeNovels.scope())
            jobs.add(m)
        } else {
            data.value = entry.chapterCount
        }
        return data
    }

    fun checkChapterSizes() {
        // Picks at most three unchecked entries. Each completion lowers pendingChapters, and the
        // one that reaches zero starts the next round, until no entry has state 0.
        var datas = datas.filter { it.state == 0 }
        datas = datas.take(3)
        datas.forEach s@{ s: SiteBook ->
            if (s.state != 0) {
                return@s
            }
            pendingChapters++
            s.state = 1
            val m = HomeNovels.sourceOf(s.book).chapters(s.book)
                .catchIo()
                .onCompletion {
                    // No non-empty list arrived, so the entry is marked as having no chapters.
                    if (1 > s.chapterCount) {
                        s.state = 3
                    }
                    pendingChapters--
                    notifyChanged()
                    if (1 > pendingChapters) {
                        checkChapterSizes()
                    }
                }
                .onEach { l ->
                    if (!l.isNullOrEmpty()) {
                        s.state = 2
                        s.chapterCount = l.size
                    }
                }
                .launchIn(HomeNovels.scope())
            jobs.add(m)
        }
    }

    private var searchJob: Job? = null
    private var searchModel: SearchModel? = null

    // The searches still running: one for each native source and one for the rule sources. The
    // last to end ends the search, which shows the chapter counts.
    private val searching = AtomicInteger()

    /**
     * Each search calls this once on completion. With four readable sources the counter starts at
     * 5, and the fifth completion cancels.
     */
    private fun searchDone() {
        if (searching.decrementAndGet() == 0) {
            cancelSearch()
        }
    }

    fun findSimilarBooks() {
        val ls: Array<Long> = SourceConfig.readable()
        ls.forEach { site ->
            NSource.getSourceById(site).search(1, book.name, book.author)
                .catchIo()
                .onEach {
                    // Drops results whose name and author are not close enough to the book.
                    val list = mSimilar.filterSimilar(it)
                    if (!list.isNullOrEmpty()) {
                        addChapters(list)
                    }
                }
                .onCompletion { searchDone() }
                .launchIn(HomeNovels.scope())
        }
    }

    init {
        startSearch()
    }

    private fun findExisting(np: Book2): SiteBook? {
        return datas.find {
            np.source == it.book.source &&
                    np.url == it.book.url
        }
    }

    // 开始搜索, 在构造函数中调用
    fun startSearch() {
        // Rebuilt on every start, so similarity compares each result's name and author pair with
        // the current book.
        mSimilar = Similarity(book.name, book.author)
        mSimilar.setKeySelector { Pair(it.name, it.author) }
        addedCount = 0
        datas.clear()
        // Counts one search for each readable source plus one for the rule search, matching the
        // searchDone calls.
        searching.set(SourceConfig.readable().size + 1)
        findSimilarBooks()
        searchBooks()
    }

    fun cancelSearch() {
        active = false
        searchJob?.cancel()
        searchModel?.cancelSearch()
    }

    val bookName
        get() = book.name

    val bookUrl
        get() = HomeNovels.urlOf(book)

    // 搜索近似书籍
    private fun searchBooks() {
        // The result callback converts each search book, drops the ones that fail to convert and
        // merges the rest; completion counts down the shared counter.
        searchModel = Yuedu.searchByNameAndAuthor(book.name.toKeyword(), book.author.toKeyword(), 20, { list ->
            if (list.isNotEmpty()) {
                val list2 = list.map(BookConverter::fromSearchBook).filterNotNull()
                addChapters(list2)
            }
        }, ::searchDone)
    }

    @Synchronized
    private fun notifyChanged() {
        // Posts a copy of the set as a list, so observers never see a later mutation.
        liveChapters.postValue(datas.toList())
    }
}
