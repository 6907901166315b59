/*
 * Each Parser call is passed to a package-level function with the same role. This class holds what
 * those functions share: the two caches and pathId. pathId uses an id shorter than three
 * characters as its own prefix, so "12" gives "12/12". books answers only for index 0 or 1, and
 * chapters and text complete without emitting.
 */
package com.dalnovan.wnr

import com.dalnovan.Parser
import com.dalnovan.wnr.m.FiltersResponse
import com.google.gson.Gson
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import unnamed.Book2
import unnamed.Catalog2
import unnamed.Chapter
import unnamed.ChapterText
import unnamed.FeatureSection
import unnamed.Options
import unnamed.Tab
import com.dalnovan.wnr.fullBook as details
import com.dalnovan.wnr.sources as otherSources

/**
 * Source 6: a book catalog site (filters by theme, search, details, the other sites that have a
 * book, similar books). It serves no chapters or text: a book is read on the sites sources() gives.
 */
class Wanbook : Parser() {
    override val name = "萬書"

    /** Filter groups by theme id, filled by loadCatalogs. */
    val catalogCache = HashMap<String, List<Catalog2>>()

    /** Similar-book sections by resid, filled by fullBook. */
    val similarityCache = HashMap<String, List<FeatureSection>>()

    fun loadCatalogs() {
        // A failed fetch returns with the cache unchanged. A parsed reply is merged in, replacing
        // any theme already cached under the same id.
        val text = Parser.fetch("https://book.pjxhmy.com/classify/v2/filters.html") ?: return
        Gson().fromJson(text, FiltersResponse::class.java)?.data?.let { catalogCache.putAll(it) }
    }

    /** The path of a book's pages: "12345" gives "123/12345". */
    fun pathId(id: String) = "${id.take(3)}/$id"

    override fun themes(index: Int, options: Options?) = themes()
    override fun catalog(index: Int, tab: Tab?, options: Options?) = catalog(tab)

    /** The books of the filters chosen in the tab, one per group: one page, so a page past the first gives nothing. */
    override fun books(index: Int, data: Any?, options: Options?) = if (index > 1) emptyFlow() else booksByTypes((data as? Tab)?.catalog ?: emptyList())

    /**
     * An empty keyword searches by author, or by an empty string when there is no author.
     */
    override fun search(index: Int, keyword: String, author: String?, options: Options?) = search(keyword.ifEmpty { author ?: "" })
    /**
     * fullBook and sources are imported as details and otherSources because, inside this class,
     * those names resolve to these members, which would then call themselves.
     */
    override fun fullBook(novel: Book2?, options: Options?) = details(novel)
    override fun sources(novel: Book2?, options: Options?) = otherSources(novel)
    override fun similarity(novel: Book2?, index: Int, options: Options?) = similarity(novel)
    override fun chapters(novel: Book2?, index: Int, options: Options?) = flow<List<Chapter>> { }
    override fun text(chapter: Chapter?, options: Options?) = flow<ChapterText> { }
}
