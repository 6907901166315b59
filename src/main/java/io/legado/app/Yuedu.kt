/*
 * Gives the app one entry point to its book-source database and its search engine. Explore-source
 * lookups return Room-style flows from bookSourceDao. findExplorerAwait blocks until that flow's
 * first list. The search helpers each build a fresh SearchModel on its own Default-dispatcher
 * scope and wire it to a SearchListener. That listener only forwards result batches and the finish
 * signal. Book and source reads and writes go straight to appDb or SourceHelp with no caching, so
 * each call sees the current database state.
 */
package io.legado.app

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.help.source.SourceHelp
import io.legado.app.model.webBook.SearchModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import unnamed.SearchQuery
import unnamed.SearchRequest

object Yuedu {
    // ── 发现页 ───────────────────────────────────────────────

    /** 发现页源 flow */
    fun getExploreSourcesFlow(groupName: String?): kotlinx.coroutines.flow.Flow<List<BookSource>> {
        return when {
            // A blank or null name lists all explore sources, "group:x" lists group x, and any
            // other text goes to flowExplore as a search key.
            groupName.isNullOrBlank() -> appDb.bookSourceDao.flowExplore()
            groupName.startsWith("group:") -> {
                val g = groupName.substringAfter("group:")
                appDb.bookSourceDao.flowGroupExplore(g)
            }
            else -> appDb.bookSourceDao.flowExplore(groupName)
        }
    }

    /** 搜索 */
    fun createSearchModel(
        title: String,
        groupName: String?,
        threads: Int,
        fnc: (List<SearchBook>) -> Unit
    ): SearchModel {
        // Each call gets a new scope, so models from earlier calls keep running unless the caller
        // stops them through the returned model.
        val model = SearchModel(
            CoroutineScope(Dispatchers.Default),
            SearchListener(fnc)
        )
        val request = SearchRequest(title, groupName)
        request.enabled = true
        // The thread count is set before search starts so the first batch of sources already uses
        // it.
        model.setThreadCount(threads)
        model.search(request)
        return model
    }

    /** The same search under the name another caller uses. */
    fun search(title: String, groupName: String?, threads: Int, fnc: (List<SearchBook>) -> Any?) =
        createSearchModel(title, groupName, threads) { fnc(it) }

    /** Searches a book by name, keeping the author's books. */
    fun searchByNameAndAuthor(name: String, author: String, threads: Int, fnc: (List<SearchBook>) -> Unit) = searchByNameAndAuthor(name, author, threads, fnc) {}

    /** The same search; done runs once every source has answered. */
    fun searchByNameAndAuthor(name: String, author: String, threads: Int, fnc: (List<SearchBook>) -> Unit, done: () -> Unit): SearchModel {
        // Results arrive through fnc batch by batch; done fires from onSearchFinish whether or not
        // anything was found.
        val model = SearchModel(CoroutineScope(Dispatchers.Default), SearchListener(fnc, done))
        model.setThreadCount(threads)
        model.searchByNameAndAuthor(SearchQuery(name, author))
        return model
    }

    fun getAllSources(): List<BookSource> = appDb.bookSourceDao.all

    /** 同步获取发现页源列表 */
    @Throws(InterruptedException::class)
    fun findExplorerAwait(searchKey: String? = null): List<BookSource> {
        // Blocks the calling thread until the flow emits its first list, and returns only that
        // list.
        return runBlocking {
            getExploreSourcesFlow(searchKey).first()
        }
    }

    /** 重置发现排序 */
    fun resetCustomOrder(source: BookSource) {
        // Only zero is written, and the whole source row is saved back through update.
        source.customOrder = 0
        appDb.bookSourceDao.update(source)
    }

    // ── 书籍 ──────────────────────────────────────────────

    fun getBookByUrl(url: String): Book? {
        return appDb.bookDao.getBook(url)
    }

    fun saveBook(book: Book) {
        appDb.bookDao.insert(book)
    }

    // ── 书源管理 ──────────────────────────────────────────

    fun getBookSourceByUrl(url: String): BookSource? {
        return appDb.bookSourceDao.getBookSource(url)
    }

    fun parseBookSources(text: String): List<BookSource>? {
        // Gives null when the text cannot be parsed as a source array, rather than throwing.
        return BookSource.fromJsonArray(text).getOrNull()
    }

    fun saveSources(items: List<BookSource>) {
        SourceHelp.insertSources(items)
    }

    fun getSourceCount(): Int {
        return appDb.bookSourceDao.allCount()
    }

    fun deleteSource(source: BookSource) {
        appDb.bookSourceDao.delete(source)
    }

    fun updateSource(source: BookSource) {
        appDb.bookSourceDao.update(source)
    }

    /**
     * Start and cancel events are ignored, so a cancelled search calls neither onResult nor
     * onFinish from here.
     */
    private class SearchListener(
        private val onResult: (List<SearchBook>) -> Unit,
        private val onFinish: () -> Unit = {}
    ) : SearchModel.Callback {
        override fun onSearchStart() {}
        override fun onSearchResult(searchBooks: List<SearchBook>) {
            onResult(searchBooks)
        }
        override fun onSearchCancel() {}
        override fun onSearchFinish(isEmpty: Boolean) = onFinish()
    }
}
