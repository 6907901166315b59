/*
 * Adapts the Zhai client to BookSite for a site that keeps several sources of a book, which is why
 * isEnabled is true. A book's detail url leads to getSources, and each source's detail url adds
 * its sid. chapters reads that sid's chapter list, and each chapter's text url carries the page
 * url and source, which text passes to getChapterText.
 */
package unnamed

import org.fennorel.atomic.Zhai
import org.fennorel.atomic.m.SiteCat
import org.fennorel.atomic.m.ZhaiData.BLDBooks
import org.fennorel.cm.m.NSource
import org.fennorel.cm.m.NetChapter
import org.fennorel.cm.m.NetNovel

/**
 * The zha API (Zhai): book lists for listings, and per book its sources, each a site whose pages
 * the chapters link to; a chapter's text is cut out of its page by that site's rule.
 */
class Site3 : BookSite("zha") {
    private val api by lazy { Zhai() }

    override fun getSiteName() = "連載小說"

    override fun isEnabled() = true

    /**
     * init runs on the book before any of its fields is read for the NetNovel.
     */
    private fun novel(b: BLDBooks) = b.apply { init() }.let {
        NetNovel(resid = it.resid, name = it.bookTitle, author = it.bookAuthor, cover = it.platformCover, intro = it.platformIntroduce,
            category = it.bookCategory, chapter = it.chapterCount, site = getSiteName(), url = url("detail", "id" to it.resid))
    }

    override fun searchNovels(title: String, author: String?, page: Int) =
        api.searchBooks(title.ifBlank { author.orEmpty() }, false, page)?.map(::novel)

    override fun getCategories(baseUrl: String?, target: Int) = api.getHotRanks().map { (id, name) -> SiteCat(name, itemsUrl(1, id)) }

    override fun items(act: Int, id: String, type: Int, page: Int) = id.toIntOrNull()?.let { api.getBookList(it, page, type) }?.map(::novel)

    override fun detail(p: Map<String, String>) = api.getBookDetail(p["id"].orEmpty())?.let(::novel)

    override fun getSources(url: String): List<NSource>? {
        val bid = params(url)["id"].orEmpty()
        return api.getNovelChapters(bid)?.map {
            // The display name comes from the rule settings and falls back to the raw source id.
            // nchapter takes the last listed chapter's title, or "" when the source lists none.
            NSource(sid = it.source, name = api.getRuleSettings()?.get(it.source)?.cName ?: it.source, source = it.catalog_url, chapter = it.chapters.size,
                url = url("detail", "id" to bid, "sid" to it.source), nchapter = it.chapters.lastOrNull()?.chapter_title.orEmpty())
        }
    }

    /** Each chapter links to its page on the url's source (else the first source given). */
    override fun chapters(p: Map<String, String>): List<NetChapter>? {
        val bid = p["id"].orEmpty()
        // Without a sid, the first source that getSources finds for the book is used. If there is
        // no source at all, the result is null.
        val sid = p["sid"] ?: getSources(url("detail", "id" to bid))?.firstOrNull()?.sid ?: return null
        return api.getChapters(bid, sid)?.mapNotNull { c ->
            val u = c.urls.firstOrNull { it.source == sid } ?: c.urls.firstOrNull() ?: return@mapNotNull null
            // sid here is the page's own source, so text cuts the page with the rule of the site
            // it is on, even after a fallback.
            NetChapter("${c.chapter_id}", c.title, url("text", "id" to bid, "sid" to u.source, "cid" to c.chapter_id, "u" to u.url), u.isvip)
        }
    }

    override fun text(p: Map<String, String>) = api.getChapterText(p["u"].orEmpty(), p["sid"].orEmpty())
}
