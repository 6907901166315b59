/*
 * Defines the site adapter contract and BookSite, which gives every local site its own internal
 * urls. url builds them and params reads them back. The url-taking calls (getNovelByUrl,
 * getChapterList, getContent, getSearchResult) parse their url and hand the parameters to the
 * site's detail, chapters, text or items. SiteOther is the fallback that finds nothing and refuses
 * to read.
 */
package unnamed

import java.io.IOException
import java.net.MalformedURLException
import java.net.URLDecoder
import java.net.URLEncoder
import org.fennorel.atomic.m.SearchNetNovel
import org.fennorel.atomic.m.SiteCat
import org.fennorel.cm.m.NSource
import org.fennorel.cm.m.NetChapter
import org.fennorel.cm.m.NetContent
import org.fennorel.cm.m.NetNovel

/** A local site adapter, as NovProxy uses it: lists, books, chapters and text of one site. */
interface SiteApi {
    fun getSiteName(): String
    fun searchNovels(title: String, author: String?, page: Int): List<NetNovel>?
    fun getNovelByUrl(url: String): NetNovel?
    fun getChapterList(url: String, flag: Int): List<NetChapter>
    fun getContent(url: String): NetContent
    /** target 2 asks for the site's ranks, any other its kinds. */
    fun getCategories(baseUrl: String?, target: Int): List<SiteCat>
    fun getSearchResult(url: String, page: Int): SearchNetNovel

    /** Whether the site keeps several sources (copies) of a book, which getSources lists. */
    fun isEnabled(): Boolean = false
    fun getSources(url: String): List<NSource>? = null
    fun searchByTitleAndAuthor(title: String, author: String): List<NetNovel>? = searchNovels(title, author, 1)
    /**
     * The default answers once, synchronously, with an empty list when the search gives null.
     */
    fun loadNovels(title: String, author: String?, page: Int, fnc: (List<NetNovel>) -> Unit) =
        fnc(searchNovels(title, author, page).orEmpty())
}

/**
 * A site under the app's own "http://<code>.book.com/<code>/" urls, which NovProxy maps back to
 * it: items?act=&id=&type=&pid= (a listing page; act 1 a rank, else a kind), detail?id=&sid= (a
 * book, sid its source) and text?id=&sid=&cid=&sort= (a chapter).
 */
abstract class BookSite(private val code: String) : SiteApi {
    /**
     * Values are URL-encoded as UTF-8 and a null value becomes empty: url("detail", "id" to 12,
     * "sid" to null) ends in "detail?id=12&sid=".
     */
    fun url(kind: String, vararg params: Pair<String, Any?>) = "http://$code.book.com/$code/$kind?" +
        params.joinToString("&") { "${it.first}=" + URLEncoder.encode("${it.second ?: ""}", "UTF-8") }

    /**
     * Reverses url: it takes the part after '?', splits on '&', skips pieces without '=', splits
     * each piece at its first '=' and decodes the value. A url with no '?' gives an empty map, and
     * a repeated key keeps its last value.
     */
    fun params(url: String): Map<String, String> = url.substringAfter('?', "").split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    /**
     * The page number goes under pid, which getSearchResult reads back.
     */
    fun itemsUrl(act: Int, id: Any, type: Int = 0, page: Int = 1) = url("items", "act" to act, "id" to id, "type" to type, "pid" to page)

    abstract fun items(act: Int, id: String, type: Int, page: Int): List<NetNovel>?
    abstract fun detail(p: Map<String, String>): NetNovel?
    abstract fun chapters(p: Map<String, String>): List<NetChapter>?
    abstract fun text(p: Map<String, String>): String?

    override fun getNovelByUrl(url: String) = detail(params(url))

    override fun getChapterList(url: String, flag: Int) = chapters(params(url)).orEmpty()

    /**
     * A site with no text for the chapter raises IOException instead of giving empty content.
     */
    override fun getContent(url: String) = NetContent(content = text(params(url)) ?: throw IOException("no text: $url"), url = url)

    /** page 0 or less takes the url's own page; the next page is offered while a page has books. */
    override fun getSearchResult(url: String, page: Int): SearchNetNovel {
        val p = params(url)
        // For example, with pid=3 in the url, page 0 reads page 3 and page 5 reads page 5.
        val n = if (page > 0) page else p["pid"]?.toIntOrNull() ?: 1
        val act = p["act"]?.toIntOrNull() ?: 0
        val type = p["type"]?.toIntOrNull() ?: 0
        val novels = items(act, p["id"].orEmpty(), type, n).orEmpty()
        // When page 3 has books, the next url is the same listing at pid=4. An empty page gives no
        // next url, which ends paging.
        return SearchNetNovel(novels, if (novels.isEmpty()) null else itemsUrl(act, p["id"].orEmpty(), type, n + 1))
    }
}

/** Any url no local site handles: nothing is found there, and its chapters and text cannot be read. */
class SiteOther : SiteApi {
    override fun getSiteName() = "其他網站"
    override fun searchNovels(title: String, author: String?, page: Int): List<NetNovel>? = null
    override fun getNovelByUrl(url: String): NetNovel? = null
    /**
     * Reading from an unknown url raises MalformedURLException, while searches and lookups simply
     * find nothing.
     */
    override fun getChapterList(url: String, flag: Int): List<NetChapter> = throw MalformedURLException("no local site for $url")
    override fun getContent(url: String): NetContent = throw MalformedURLException("no local site for $url")
    override fun getCategories(baseUrl: String?, target: Int): List<SiteCat> = emptyList()
    override fun getSearchResult(url: String, page: Int): SearchNetNovel = throw MalformedURLException("no local site for $url")
}
