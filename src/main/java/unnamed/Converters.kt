/*
 * Maps books and chapters between the rule-source entities and the app's Book2 and Chapter models.
 * An empty book url yields null in both directions, since both sides are keyed by the url.
 */
package unnamed

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.SearchBook

/**
 * Between the rule sources' entities and the app's models. A Book2 keeps the book in data, its
 * url as id and url, "@" + md5(url) as resid (its shelf row's key), and its source's url as site;
 * texts are shown in display script.
 */
object Converters {
    fun toBook(b: Book2): Book? = b.url.takeIf { it.isNotEmpty() }?.let {
        Book(bookUrl = it, origin = b.site, originName = b.sourceName, name = b.name, author = b.author,
            kind = b.tags, coverUrl = b.cover, intro = b.intro, latestChapterTitle = b.newestChapter)
    }

    fun fromBook(b: Book): Book2? = b.bookUrl.takeIf { it.isNotEmpty() }?.let {
        Book2(id = it, url = it, name = b.name.toDisplayText(), author = b.author.toDisplayText(),
            intro = b.intro.toDisplayText(), cover = b.coverUrl ?: "", tags = b.kind.toDisplayText(),
            newestChapter = b.latestChapterTitle.toDisplayText(), site = b.origin,
            sourceName = b.originName.toDisplayText(), resid = "@" + md5(it), data = b)
    }

    /**
     * A search hit is taken as a Book, so it gets the same id, resid and data as a shelf book with
     * the same url.
     */
    fun fromSearchBook(b: SearchBook): Book2? = fromBook(b)

    /**
     * id and url both take the chapter url, and idx and sort both take the chapter index.
     */
    fun toChapter(c: BookChapter): Chapter? =
        Chapter(id = c.url, idx = c.index, name = c.title.toDisplayText(), url = c.url, sort = c.index, data = c)
}
