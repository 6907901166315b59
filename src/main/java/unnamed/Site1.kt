/*
 * Adapts the sto Store to BookSite, mapping its records to NetNovel, NSource and NetChapter for
 * search, category lists, detail, sources, chapters and text. Each record carries a url built with
 * url(...), and params and the p maps later read those parameters back. detail, chapters and text
 * therefore work from what earlier results handed out. The store is built on first use and then
 * shared by all calls.
 */
package unnamed

import org.fennorel.atomic.Store
import org.fennorel.atomic.m.STData
import org.fennorel.atomic.m.SiteCat
import org.fennorel.cm.m.NSource
import org.fennorel.cm.m.NetChapter
import org.fennorel.cm.m.NetNovel

/** The sto store (Store, its requests sealed by Header); a book's sources are the sites that carry it. */
class Site1 : BookSite("sto") {
    private val store by lazy { Store() }

    override fun getSiteName() = "書庫"

    override fun isEnabled() = true

    /**
     * Missing text fields become empty and an unparsable update time becomes 0; the url keeps only
     * the book id.
     */
    private fun novel(d: STData) = NetNovel(resid = d.id, name = d.name.orEmpty(), author = d.author.orEmpty(), cover = d.cover,
        intro = d.desc.orEmpty(), category = d.tag_name.orEmpty(), uptime = d.updateTime?.toIntOrNull() ?: 0,
        site = getSiteName(), url = url("detail", "id" to d.id))

    /** By title; an empty title searches the author. */
    override fun searchNovels(title: String, author: String?, page: Int) =
        (if (title.isBlank() && !author.isNullOrBlank()) store.searchBooks(author, true, page)
        else store.searchBooks(title, false, page))?.map(::novel)

    /**
     * target 2 lists rankings and any other value lists genres; the act in itemsUrl, 1 or 0, later
     * tells items which store call to make.
     */
    override fun getCategories(baseUrl: String?, target: Int) =
        (if (target == 2) Store.getRankNames() else Store.getGenreNames()).map { (id, name) ->
            SiteCat(name, itemsUrl(if (target == 2) 1 else 0, id))
        }

    /**
     * A non-numeric id gives null without calling the store.
     */
    override fun items(act: Int, id: String, type: Int, page: Int) = id.toIntOrNull()?.let {
        if (act == 1) store.getRankBooks(it, type, page) else store.searchByTag(it, type, page)
    }?.map(::novel)

    override fun detail(p: Map<String, String>) = store.getBookDetail(p["id"].orEmpty())?.let(::novel)

    override fun getSources(url: String): List<NSource>? {
        val bid = params(url)["id"].orEmpty()
        // Each source's url adds its sid to the book id, so chapters on that url reads that exact
        // source.
        return store.getSources(bid)?.map {
            NSource(sid = it.id, name = it.source, source = it.source, chapter = it.chaptercount?.toIntOrNull() ?: 0,
                uptime = it.updatetime?.toIntOrNull() ?: 0, url = url("detail", "id" to bid, "sid" to it.id),
                nchapter = it.newchapter?.name.orEmpty())
        }
    }

    /** The chapters of the url's source, else of the book's first source. */
    override fun chapters(p: Map<String, String>): List<NetChapter>? {
        val bid = p["id"].orEmpty()
        // A url without sid falls back to the book's first source; a null or empty source list
        // gives null.
        val sid = p["sid"] ?: store.getSources(bid)?.firstOrNull()?.id ?: return null
        return store.getChapters(bid, sid)?.map {
            // Each chapter url carries book, source, chapter id and sort, so text can ask for
            // exactly that chapter.
            NetChapter(it.id, it.name, url("text", "id" to bid, "sid" to sid, "cid" to it.id, "sort" to it.sort), false)
        }
    }

    /**
     * Missing parameters reach the store as empty strings.
     */
    override fun text(p: Map<String, String>) =
        store.getChapterText(1, p["id"].orEmpty(), p["sid"].orEmpty(), p["sort"].orEmpty(), p["cid"].orEmpty())
}
