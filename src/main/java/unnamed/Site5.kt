/*
 * Adapts com.dalnovan's ISource flows to BookSite, and every call collects its flow on the calling
 * thread through read. A book is keyed by its resid, or its url when resid is empty, and that key
 * goes back as the Book2 resid to fullBook and chapters. A chapter is keyed by its url, from which
 * text rebuilds a Chapter.
 */
package unnamed

import com.dalnovan.ISource
import com.dalnovan.NSource
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.fennorel.atomic.m.SiteCat
import org.fennorel.cm.m.NetChapter
import org.fennorel.cm.m.NetNovel
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/** The msi site, read through its source (NSource id 8) and that source's flows; a failed flow gives nothing. */
class Site5 : BookSite("msi") {
    private val source: ISource by lazy { NSource.getSourceById(8) }

    /**
     * runBlocking holds the caller until the flow call ends. Any exception becomes null, which
     * callers turn into empty or null results.
     */
    private fun <T> read(s: ISource = source, block: suspend ISource.() -> T?): T? = try {
        runBlocking { s.block() }
    } catch (e: Exception) {
        null
    }

    override fun getSiteName() = source.name

    private fun novel(b: Book2) = b.resid.ifEmpty { b.url }.let { id ->
        NetNovel(resid = id, name = b.name, author = b.author, cover = b.cover, intro = b.intro, update = b.update,
            chapter = b.chapterCount, uptime = b.uptime, site = getSiteName(), url = url("detail", "id" to id))
    }

    override fun searchNovels(title: String, author: String?, page: Int) =
        read { search(page, title, author).firstOrNull() }?.map(::novel)

    /**
     * Search-all: each readable source is searched on its own thread and calls back once, on the main thread. Its books
     * carry no url, as only source 8 is read here: a book's detail finds its sources by name and author.
     */
    override fun loadNovels(title: String, author: String?, page: Int, fnc: (List<NetNovel>) -> Unit) =
        SourceConfig.readable().map { NSource.getSourceById(it) }.forEach { s ->
            doAsync {
                // A source that fails still calls fnc, with an empty list, so each readable source
                // answers exactly once.
                val found = read(s) { search(page, title, author).firstOrNull() }?.map { novel(it).copy(site = s.name, url = "") }.orEmpty()
                uiThread { fnc(found) }
            }
        }

    override fun getCategories(baseUrl: String?, target: Int) =
        read { catalog(0).toList() }.orEmpty().map { SiteCat(it.title, itemsUrl(0, it.id)) }

    override fun items(act: Int, id: String, type: Int, page: Int) = read { books(page, id).toList() }?.map(::novel)

    override fun detail(p: Map<String, String>) = read { fullBook(Book2(resid = p["id"].orEmpty())).firstOrNull() }?.let(::novel)

    /**
     * Null chapters are dropped, and a chapter without an id is named by its url. That url is also
     * its cid, so text can rebuild the Chapter from it.
     */
    override fun chapters(p: Map<String, String>) = read { chapters(Book2(resid = p["id"].orEmpty())).firstOrNull() }?.filterNotNull()
        ?.map { NetChapter(it.id ?: it.url, it.name, url("text", "id" to p["id"], "cid" to it.url), it.vip) }

    override fun text(p: Map<String, String>) = read { text(Chapter(url = p["cid"].orEmpty())).firstOrNull() }?.content
}
