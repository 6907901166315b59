// Stands for io.legado.app.model.webBook.WebBook (another app's packages, not served): reads a rule
// source's pages (through XNet's client) with AnalyzeRule.
package io.legado.app.model.webBook

import android.os.http.XNet
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.data.entities.rule.BookListRule
import io.legado.app.model.analyzeRule.AnalyzeRule
import io.legado.app.utils.NetworkUtils
import okhttp3.Request
import java.io.IOException
import java.net.URLEncoder

object WebBook {
    private val client by lazy { XNet.client() }

    /**
     * This is only a GET with no source headers and no charset choice; legado's AnalyzeUrl also
     * takes a source's headers, POST options after the url and other charsets.
     */
    private fun get(url: String): String = client.newCall(Request.Builder().url(url).build()).execute().use {
        if (!it.isSuccessful) throw IOException("${it.code} $url")
        it.body?.string() ?: ""
    }

    /** The source's url template filled in ({{key}}, {{page}}) and made absolute. */
    private fun url(source: BookSource, template: String, key: String = "", page: Int = 1) = NetworkUtils.getAbsoluteURL(
        source.bookSourceUrl, template.replace("{{key}}", URLEncoder.encode(key, "UTF-8")).replace("{{page}}", "$page"))

    private fun books(source: BookSource, rule: BookListRule?, url: String): ArrayList<SearchBook> {
        rule ?: return arrayListOf()
        return AnalyzeRule(null, source).setContent(get(url), url).getElements(rule.bookList).mapNotNullTo(ArrayList()) {
            val a = AnalyzeRule(null, source).setContent(it, url)
            SearchBook(
                bookUrl = NetworkUtils.getAbsoluteURL(url, a.getString(rule.bookUrl)),
                origin = source.bookSourceUrl,
                originName = source.bookSourceName,
                name = a.getString(rule.name).ifEmpty { return@mapNotNullTo null },
                author = a.getString(rule.author),
                kind = a.getString(rule.kind),
                coverUrl = a.getString(rule.coverUrl).ifEmpty { null }?.let { c -> NetworkUtils.getAbsoluteURL(url, c) },
                intro = a.getString(rule.intro),
                latestChapterTitle = a.getString(rule.lastChapter),
            )
        }
    }

    /**
     * Only {{key}} and {{page}} are replaced in the template; legado also runs JavaScript written
     * inside {{ }}.
     */
    fun searchBookAwait(source: BookSource, key: String, page: Int = 1): ArrayList<SearchBook> =
        source.searchUrl?.let { books(source, source.ruleSearch, url(source, it, key, page)) } ?: arrayListOf()

    fun exploreBookAwait(source: BookSource, url: String, page: Int = 1): ArrayList<SearchBook> =
        books(source, source.ruleExplore, url(source, url, page = page))

    /** The book filled in from its page; null when the page cannot be read. */
    fun getBookInfoAwait(source: BookSource, book: Book): Book? {
        // A page that cannot be read gives null here, where legado's getBookInfoAwait throws.
        val page = runCatching { get(book.bookUrl) }.getOrNull() ?: return null
        val rule = source.ruleBookInfo ?: return book
        val a = AnalyzeRule(book, source).setContent(page, book.bookUrl)
        return book.apply {
            a.getString(rule.name).takeIf { it.isNotEmpty() }?.let { name = it }
            a.getString(rule.author).takeIf { it.isNotEmpty() }?.let { author = it }
            a.getString(rule.intro).takeIf { it.isNotEmpty() }?.let { intro = it }
            a.getString(rule.kind).takeIf { it.isNotEmpty() }?.let { kind = it }
            a.getString(rule.lastChapter).takeIf { it.isNotEmpty() }?.let { latestChapterTitle = it }
            a.getString(rule.coverUrl).takeIf { it.isNotEmpty() }?.let { coverUrl = NetworkUtils.getAbsoluteURL(bookUrl, it) }
            a.getString(rule.tocUrl).takeIf { it.isNotEmpty() }?.let { tocUrl = NetworkUtils.getAbsoluteURL(bookUrl, it) }
        }
    }

    /** The chapters on the book's contents page (its tocUrl, else its own page). */
    fun getChapterListAwait(source: BookSource, book: Book): Result<List<BookChapter>> = runCatching {
        // preUpdateJs is never run and the contents are read from one page only; legado runs
        // preUpdateJs first and follows the contents' next pages.
        val url = book.tocUrl.ifEmpty { book.bookUrl }
        val rule = source.ruleToc
        AnalyzeRule(book, source).setContent(get(url), url).getElements(rule?.chapterList).mapIndexed { i, it ->
            val a = AnalyzeRule(book, source).setContent(it, url)
            BookChapter(NetworkUtils.getAbsoluteURL(url, a.getString(rule?.chapterUrl)), a.getString(rule?.chapterName), i)
        }
    }

    /**
     * The chapter's text, page after page while a page links a next one that is not the next
     * chapter. needSave is the caller's form; this stand-in keeps no text of its own.
     */
    fun getContentAwait(source: BookSource, book: Book, chapter: BookChapter, nextChapterUrl: String?, needSave: Boolean = true): String {
        val rule = source.ruleContent
        val parts = ArrayList<String>()
        val seen = HashSet<String>()
        var url: String? = chapter.url
        while (url != null && url != nextChapterUrl && seen.add(url)) {
            val a = AnalyzeRule(book, source).setContent(get(url), url)
            a.getString(rule?.content).takeIf { it.isNotEmpty() }?.let { parts += it }
            url = a.getString(rule?.nextContentUrl).takeIf { it.isNotEmpty() }?.let { NetworkUtils.getAbsoluteURL(url, it) }
        }
        return parts.joinToString("\n")
    }
}
