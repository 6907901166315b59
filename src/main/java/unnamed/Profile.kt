/*
 * Answers whether a book's source can give its text, holds the rows that source search and the
 * change-source sheet fill in, and maps between book shapes. needsSource checks native sources
 * against SourceConfig's readable ids and checks other books for a site. Similarity keeps only
 * results with the same title and author, comparing names after toKeyword and after dropping
 * everything but letters and digits.
 */
package unnamed

import android.util.Pair
import com.dalnovan.ISource
import com.obviro.novel3.bean.Bookshelf
import io.legado.app.data.entities.SearchBook
import org.fennorel.xcore.toKeyword
import java.util.concurrent.atomic.AtomicInteger

/** A book's source, and whether that source can give its text. */
object Books {
    fun sourceOf(book: Book2): ISource = HomeNovels.sourceOf(book)

    /** A native source that gives no chapters (a review site), or a book with no site at all, needs another source. */
    fun needsSource(book: Book2) = if (book.source > 0) book.source !in SourceConfig.readable() else book.site.isEmpty()

    fun isResolved(book: Book2) = !needsSource(book)

    /**
     * Any failure in finding the source gives an empty name rather than an exception.
     */
    fun sourceName(book: Book2): String = runCatching { sourceOf(book).name }.getOrDefault("")
}

/**
 * A name stored on the book wins; only an empty one asks the book's source.
 */
fun Book2.sourceName(): String = sourceName.ifEmpty { Books.sourceName(this) }

object SourceConfig {
    /** The native sources that give chapters (4 only reviews books, 6 gives no chapters or text). */
    fun readable(): Array<Long> = arrayOf(1L, 2L, 3L, 5L, 7L, 8L)
}

/** A source found for the profile's book: state 0 new, 1 loading, 2 has chapters, 3 failed. */
class FoundBook(val book: Book2) {
    var state = 0
    var tries = 0
    var chapters: List<Chapter>? = null
}

/** A row of the change-source sheet: the book on one source, and its chapter count once checked. */
class SiteBook(val book: Book2) {
    var state = 0
    var chapterCount = 0

    fun book() = book

    fun chapterCount() = chapterCount
}

typealias BookEntry = SiteBook

/** Keeps the books (by the key selector's name and author) that are the book searched for. */
class Similarity<T>(private val name: String, private val author: String?) {
    /**
     * By default the name is the item's toString and there is no author, so without setKeySelector
     * items match on their text alone.
     */
    private var key: (T) -> Pair<String?, String?> = { Pair(it.toString(), null) }

    fun setKeySelector(selector: (T) -> Pair<String?, String?>) {
        key = selector
    }

    fun filterSimilar(list: List<T?>): List<T>? = list.filterNotNull().filter {
        val k = key(it)
        // A blank author on either side is no mismatch: a search for title X with a null author
        // keeps every X, and an item without an author is kept whenever its name matches.
        same(k.first, name) && (author.isNullOrBlank() || k.second.isNullOrBlank() || same(k.second, author))
    }

    /** Compared in one script: sources hand out names in simplified or traditional Chinese. */
    private fun same(a: String?, b: String?) =
        a.orEmpty().toKeyword().filter(Char::isLetterOrDigit) == b.orEmpty().toKeyword().filter(Char::isLetterOrDigit)
}

object SearchBooks {
    fun toBook(b: SearchBook) = Converters.fromSearchBook(b)
}

typealias BookConverter = Converters

object ShelfMapper {
    fun toShelfRecord(book: Book2) = Bookshelf().apply {
        // An empty resid leaves the shelf id null.
        _id = book.resid.ifEmpty { null }
        title = book.name
        author = book.author
        remoteUrl = book.url
        // exta holds the url as well as remoteUrl.
        exta = book.url
        // The numeric source id is stored as text, so 3 becomes "3".
        source = "${book.source}"
        lastChapter = book.newestChapter
        chaptersCount = book.chapterCount
    }
}

/** Numbers handed out one after another from 1. */
object Tokens {
    private val next = AtomicInteger()

    /**
     * Atomic, so concurrent callers never get the same number; the first call returns 1.
     */
    fun create() = next.incrementAndGet()
}

object UrlUtils {
    fun isWebUrl(url: String) = url.startsWith("http://", true) || url.startsWith("https://", true)
}

/** The books a source shows beside a book. */
fun ISource.related(book: Book2, index: Int) = similarity(book, index)
