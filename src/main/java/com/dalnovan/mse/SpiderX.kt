/*
 * Adapts a book source to the Parser interface: context() supplies the source and current book,
 * and each flow runs one source operation on the IO dispatcher and converts its results to Book2,
 * Chapter2 or Content2. themes() parses the source's explore kinds into CatalogState, catalog()
 * reads that state by theme id, and books() fetches the listing behind a chosen entry. The current
 * book and chapter list are cached in fields, so fullBook() or chapters() should run before
 * text(), which passes no novel and finds chapters by index. Most flows print errors and end
 * instead of failing.
 */
package com.dalnovan.mse

import com.dalnovan.NSource
import com.dalnovan.Parser
import io.legado.app.Yuedu
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.data.entities.rule.ExploreKind
import io.legado.app.help.source.exploreKinds
import io.legado.app.model.analyzeRule.AnalyzeRule
import io.legado.app.model.webBook.SearchModel
import io.legado.app.model.webBook.WebBook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.fennorel.xcore.toDisplayText
import org.fennorel.xcore.toSourceText
import unnamed.Book2
import unnamed.Catalog2
import unnamed.Chapter2
import unnamed.Content2
import unnamed.Converters
import unnamed.ParseOptions
import unnamed.SearchQuery
import unnamed.Tab

class SpiderX : Parser() {
    private val enabled: Boolean = true

    private var source: BookSource? = null
    private var book: Book? = null
    private val catalogState = CatalogState()
    private var chapters: List<Chapter2> = emptyList()

    /**
     * A Book becomes the current book, a BookSource the current source, and any Int clears the
     * source; other values and flag are ignored.
     */
    override fun context(data: Any, flag: Int) {
        when (data) {
            is Book -> book = data
            is Int -> source = null
            is BookSource -> source = data
        }
    }

    override val name: String
        get() = source?.bookSourceName ?: "萬書網"

    private fun sourceOf(): BookSource {
        return source ?: throw Exception("來源載入失敗")
    }

    /**
     * A cached book is returned for every call, whatever novel is passed. Otherwise the novel's
     * attached Book is cached and saved, or a stored book is found by URL, falling back to
     * converting the novel. With no usable novel it throws.
     */
    @Synchronized
    private fun loadBook(novel: Book2? = null): Book {
        book?.let { return it }

        val b = novel?.data as? Book
        if (b != null) {
            book = b
            Yuedu.saveBook(b)
            return b
        }

        val url = novel?.url
        if (novel != null && url != null) {
            val localBook = Yuedu.getBookByUrl(url) ?: Converters.toBook(novel)
            if (localBook != null) {
                book = localBook
                return localBook
            }
        }

        throw Exception("empty book")
    }

    /**
     * An Int indexes the cached list. A Chapter2 without data falls back to the cached entry at
     * its sort, so sort 3 with null data yields chapters[3].data.
     */
    private fun findChapter(o: Any?): BookChapter? {
        val item = when (o) {
            is Int -> chapters.getOrNull(o)
            is Chapter2 -> o
            else -> null
        } ?: return null
        return (item.data ?: chapters.getOrNull(item.sort)?.data) as? BookChapter
    }

    override fun themes(type: Int, options: ParseOptions?): Flow<Tab> = flow {
        // Themes are parsed only once, because a non-empty result skips the rebuild; this call
        // also flushes pending entries.
        val themes = catalogState.takeThemes()
        if (themes.isEmpty()) {
            // Kinds with flexBasisPercent at least 1 are theme headers, and the rest become
            // entries under the latest header: for A(1.0), x, y, B(1.0), z, theme A holds x and y,
            // and z joins B when takeThemes() flushes it.
            sourceOf().exploreKinds()?.map {
                if ((it.style?.layout_flexBasisPercent ?: -1f) >= 1f) {
                    catalogState.startTheme(it.title)
                } else {
                    catalogState.addCatalog(
                        Catalog2(
                            title = it.title,
                            type = it.title,
                            data = it,
                        )
                    )
                }
            }
        }

        catalogState.takeThemes().forEach {
            emit(it)
        }
    }.catch {
        it.printStackTrace()
    }.flowOn(Dispatchers.IO)

    override fun catalog(type: Int, theme: Tab?, options: ParseOptions?): Flow<Catalog2> = flow {
        theme ?: return@flow
        // The id is the theme's raw title, the key CatalogState filed its entries under; unknown
        // ids emit nothing.
        val tid = theme.id ?: return@flow

        catalogState.findCatalogs(tid)?.forEach {
            emit(it)
        }
    }.flowOn(Dispatchers.IO)

    override fun books(type: Int, filter: Any?, options: ParseOptions?): Flow<Book2> = flow {
        // A null filter throws, which the catch below prints before ending the flow.
        val filter = filter ?: throw NSource.Exception.instance.paramsMissing
        // A Tab uses its first catalog and a list its first element; other types leave catalog
        // null and nothing is emitted.
        val catalog = when (filter) {
            is Tab -> filter.catalog?.firstOrNull()
            is List<*> -> filter.firstOrNull() as? Catalog2
            is Catalog2 -> filter
            else -> null
        }
        val kind = catalog?.data as? ExploreKind

        // The explore kind's URL wins over the catalog's ext; a missing or empty URL ends the flow
        // quietly.
        val url = kind?.url ?: catalog?.ext ?: return@flow
        if (url.isEmpty()) return@flow

        val list =
            WebBook.exploreBookAwait(sourceOf(), url) as ArrayList<SearchBook>? ?: return@flow

        list.map {
            // An entry that fails conversion is skipped without ending the listing.
            val b2 = Converters.fromSearchBook(it) ?: return@map
            emit(b2)
        }
    }.catch { it.printStackTrace() }.flowOn(Dispatchers.IO)

    override fun fullBook(novel: Book2?, options: ParseOptions?): Flow<Book2> = flow {
        val book = loadBook(novel)
        val book2 = WebBook.getBookInfoAwait(
            sourceOf(),
            book
        ) ?: run {
            // With no info returned, the input novel is emitted unchanged.
            emit(novel!!)
            return@flow
        }


        // Replacing the cached book means later chapters() and text() calls use the refreshed one.
        this@SpiderX.book = book2
        Yuedu.saveBook(book2)

        val np2 = Converters.fromBook(book2)

        emit(np2 ?: novel!!)
    }.catch { it.printStackTrace() }.flowOn(Dispatchers.IO)

    override fun chapters(novel: Book2?, flag: Int, options: ParseOptions?): Flow<List<Chapter2>> = flow {
        // Only a non-empty list is reused, so an empty or failed fetch is retried on the next
        // call, while a cached list is returned for any novel.
        if (chapters.isNotEmpty()) {
            emit(chapters)
            return@flow
        }

        val book = loadBook(novel)
        val source = sourceOf()

        // The source's TOC pre-update script runs against this book before the list is requested.
        val preUpdateJs = source.ruleToc?.preUpdateJs
        if (!preUpdateJs.isNullOrBlank()) {
            (AnalyzeRule(book, source)).evalJS(preUpdateJs)
        }

        val fb2R = WebBook.getChapterListAwait(source, book).getOrNull()

        val fb2 = fb2R?.map {
            Converters.toChapter(it)
        }?.filterNotNull() ?: emptyList()

        chapters = fb2
        emit(chapters)
    }.catch { it.printStackTrace() }.flowOn(Dispatchers.IO)

    override fun text(chapter: Chapter2?, options: ParseOptions?): Flow<Content2> = flow {
        chapter ?: return@flow
        // Passing no novel relies on a book already cached by context(), fullBook() or chapters().
        val book = loadBook(null)
        val bookChapter = findChapter(chapter) ?: throw Exception("chapter not found")
        // The next chapter is found by index sort + 1 in the cached list; after the last chapter
        // its URL is null.
        val nextChapter = findChapter(chapter.sort + 1)?.url

        // Null content becomes a fixed error message, so the reader still receives a Content2.
        val text =
            (WebBook.getContentAwait(sourceOf(), book, bookChapter, nextChapter, false) as String?)
                ?.toDisplayText()
                ?: "檔案讀入錯誤，可能是暫時的，請重試或換源"

        emit(Content2(text = text))
    }.catch { it.printStackTrace() }.flowOn(Dispatchers.IO)

    override fun search(page: Int, name: String, author: String?, options: ParseOptions?) =
        channelFlow {
            var isDone = false

            // results that arrive after the search has finished are sent when the channel closes
            var lateResults: List<Book2>? = null
            // The callbacks reach the producer only through isDone, lateResults and the channel's
            // close and trySend.
            val searchModel = SearchModel(parserScope(), object : SearchModel.Callback {
                override fun onSearchCancel() {
                    // Cancel and finish both mark the search done and close the channel, which
                    // releases awaitClose below.
                    isDone = true
                    close()
                }

                override fun onSearchFinish(isEmpty: Boolean) {
                    isDone = true
                    close()
                }

                override fun onSearchResult(searchBooks: List<SearchBook>) {
                    val b2 = searchBooks.map {
                        Converters.fromSearchBook(it)
                    }.filterNotNull()

                    if (isDone) {
                        // Each late batch overwrites the previous one, so only the latest is kept.
                        lateResults = b2
                    } else {
                        // The callback cannot suspend, so the results are offered to the
                        // channel's buffer before the search closes it.
                        trySend(b2)
                    }
                }

                override fun onSearchStart() {
                }
            })

            val query = SearchQuery(name.toSourceText(), author.toSourceText())
            searchModel.searchByNameAndAuthor(query)

            // The awaitClose block cannot suspend, so a held late batch is sent from a coroutine
            // launched in parserScope().
            awaitClose {
                lateResults?.apply {
                    if (isNotEmpty()) {
                        parserScope().launch {
                            send(this@apply)
                        }
                    }
                }
            }
        }.flowOn(Dispatchers.IO).catch { it.printStackTrace() }

    /**
     * Groups explore kinds into themes in the order they are fed: entries wait in pendingCatalogs
     * under currentType until a new theme or takeThemes() files them in catalogsById as one parent
     * Catalog2 keyed by that theme's name.
     */
    private class CatalogState {
        private val defaultType = "theme"
        /**
         * Until the first header arrives, entries are tagged with this default key.
         */
        private var currentType = defaultType

        private val pendingCatalogs = mutableListOf<Catalog2>()
        private val themes = mutableListOf<Tab>()
        private val catalogsById = hashMapOf<String, Catalog2>()

        fun addCatalog(catalog: Catalog2) {
            catalog.type = currentType
            pendingCatalogs += catalog
        }

        fun startTheme(name: String) {
            if (pendingCatalogs.isNotEmpty()) {
                // Entries gathered so far are filed under the previous theme before switching.
                catalogsById[currentType] =
                    Catalog2(
                        title = currentType,
                        children = pendingCatalogs.toList(),
                    )
                pendingCatalogs.clear()
            }

            currentType = name
            // The Tab shows a converted name but keeps the raw name as id, matching the
            // catalogsById key.
            themes.add(Tab(name = name.toDisplayText(), id = name))
        }

        fun takeThemes(): List<Tab> {
            if (pendingCatalogs.isNotEmpty()) {
                // If no header was ever seen, the leftover entries get a new theme with this fixed
                // title, and startTheme() files them under it.
                if (currentType == defaultType) {
                    currentType = "其它"
                    startTheme(currentType)
                } else {
                    catalogsById[currentType] =
                        Catalog2(
                            title = currentType,
                            children = pendingCatalogs.toList(),
                        )
                    pendingCatalogs.clear()
                }
            }
            return themes
        }

        /**
         * The theme's single parent catalog is wrapped in a list, or null for an unknown type.
         */
        fun findCatalogs(type: String): List<Catalog2>? =
            catalogsById[type]?.let(::listOf)
    }
}
