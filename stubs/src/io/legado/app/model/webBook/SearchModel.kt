// Stands for io.legado.app.model.webBook.SearchModel (another app's packages, not served): a search
// over the stored rule sources, fastest first (SortableSource), a few at a time.
package io.legado.app.model.webBook

import io.legado.app.base.SortableSource
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import unnamed.SearchQuery
import unnamed.SearchRequest

class SearchModel(private val scope: CoroutineScope, private val callback: Callback) {
    interface Callback {
        fun onSearchStart()
        fun onSearchResult(searchBooks: List<SearchBook>)
        fun onSearchCancel()
        fun onSearchFinish(isEmpty: Boolean)
    }

    private var threads = 8
    private var job: Job? = null

    fun setThreadCount(count: Int) {
        threads = count.coerceAtLeast(1)
    }

    /** Searches the title on the sources of the request's group (all when null); enabled ones only when it says so. */
    fun search(request: SearchRequest) = start(request.title, "") {
        (request.groupName == null || it.hasGroup(request.groupName)) && (!request.enabled || it.enabled)
    }

    /** Searches the name on the enabled sources, keeping the books of the author (any when empty). */
    fun searchByNameAndAuthor(query: SearchQuery) = start(query.name, query.author) { it.enabled }

    /** Cancels the search. */
    fun cancelSearch() {
        if (job?.isActive == true) callback.onSearchCancel()
        job?.cancel()
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun start(key: String, author: String, pick: (BookSource) -> Boolean) {
        job?.cancel()
        val pool = Dispatchers.IO.limitedParallelism(threads)
        job = scope.launch {
            callback.onSearchStart()
            // Only the first page of each source is searched. Each source's books go to
            // onSearchResult by themselves, on an IO thread, as they arrive; legado's SearchModel
            // merges books of the same name and author across sources.
            val sources = SortableSource().sortSources(appDb.bookSourceDao.all.filter { pick(it) && !it.searchUrl.isNullOrBlank() }, true)
            var found = false
            sources.map { s ->
                launch(pool) {
                    val record = synchronized(SortableSource) { SortableSource(s).apply { markStart() } }
                    val books = runCatching { WebBook.searchBookAwait(s, key) }
                    synchronized(SortableSource) {
                        record.recordElapsed()
                        if (books.isFailure) SortableSource.getRecord(s.bookSourceUrl).error++ else record.recordSuccess()
                    }
                    val list = books.getOrNull()?.filter { author.isEmpty() || it.author == author }
                    if (!list.isNullOrEmpty()) {
                        found = true
                        callback.onSearchResult(list)
                    }
                }
            }.joinAll()
            SortableSource.saveRecords()
            callback.onSearchFinish(!found)
        }
    }
}
