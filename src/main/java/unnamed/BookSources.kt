/*
 * Converts a shelf Book into the sources' Book2 form and looks up a book's source. It also adds
 * await to flows, so suspending callers take only the first value.
 */
package unnamed

import com.dalnovan.ISource
import com.dalnovan.NSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import org.fennorel.cm.m.Book

/**
 * A native source's book on the shelf (ext2 888) and the source's own Book2: kind holds the
 * NSource id, host the site, chapter and lastCName the chapter count and newest chapter.
 */
object BookSources {
    /**
     * Null text becomes an empty string. bookId fills both id and sourceId, and kind, widened to
     * Long, becomes source.
     */
    fun sourceOf(book: Book): Book2 = Book2(
        id = book.bookId ?: "", name = book.title ?: "", author = book.author ?: "", cover = book.cover ?: "",
        intro = book.intro ?: "", url = book.url ?: "", source = book.kind.toLong(), sourceId = book.bookId ?: "",
        site = book.host ?: "", tags = book.tags ?: "", chapterCount = book.chapter, newestChapter = book.lastCName ?: "",
    )
}

/** The source a book came from, by its NSource id. */
object Source {
    /**
     * Delegates the lookup to HomeNovels.
     */
    fun forNovel(novel: Book2): ISource = HomeNovels.sourceOf(novel)
}

/** The first value the flow gives, or null when it ends without one. */
suspend fun <T> Flow<T>.await(): T? = firstOrNull()

/** A chapter list's first value without its null entries. */
@JvmName("awaitList")
suspend fun <T : Any> Flow<List<T?>>.await(): List<T>? = firstOrNull()?.filterNotNull()
