/*
 * Adapts the QuRequest api to BookSite. Each call builds a request of one ZTYPE with up to three
 * string values, fetches it over syncHttp and reads the JSON body into the matching QUData type
 * with Gson. Book ids go into detail urls and chapter ids into text urls, and text sends both back
 * as the request's two values.
 */
package unnamed

import com.google.gson.Gson
import org.fennorel.atomic.QuRequest
import org.fennorel.atomic.QuRequest.ZTYPE
import org.fennorel.atomic.m.QUData
import org.fennorel.atomic.m.SiteCat
import org.fennorel.cm.m.NetChapter
import org.fennorel.cm.m.NetNovel

/** The qu API (QuRequest): a failed request is tried once more on the next host of its rotation. */
class Site4 : BookSite("qu") {
    override fun getSiteName() = "書閣"

    /**
     * reified keeps T at run time, so Gson can be given its class.
     */
    private inline fun <reified T> get(z: ZTYPE, v1: String = "", v2: String = "", v3: String = ""): T? {
        val r = QuRequest(z, v1, v2, v3)
        for (i in 0..1) {
            r.rotateHost(i)
            // Only a missing body moves on to the next host (i is 0, then 1). A body that does not
            // parse returns null at once.
            val body = syncHttp { url = r.buildUrl(); method = r.method; headers = QuRequest.defaultHeaders }?.string() ?: continue
            return try {
                Gson().fromJson(body, T::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    /**
     * id may be a number or a string and is stored as its text. A null last chapter becomes "".
     */
    private fun novel(id: Any, name: String, author: String, cover: String, intro: String, category: String, last: String?) =
        NetNovel(resid = "$id", name = name, author = author, cover = cover, intro = intro, category = category,
            update = last.orEmpty(), site = getSiteName(), url = url("detail", "id" to id))

    override fun searchNovels(title: String, author: String?, page: Int) =
        get<QUData.RSearch>(ZTYPE.SEARCH, title.ifBlank { author.orEmpty() }, "$page")?.data
            ?.map { novel(it.Id, it.Name, it.Author, it.Img, it.Desc, it.CName, it.LastChapter) }

    /** The kinds of qu come with its site file on the config host (Novaler.getAllCat's remote part). */
    override fun getCategories(baseUrl: String?, target: Int): List<SiteCat> = emptyList()

    /** A kind's books, type picking the order (hot, new, finished). */
    override fun items(act: Int, id: String, type: Int, page: Int) =
        get<QUData.RCatalogs>(ZTYPE.CATLOG, id, listOf("hot", "new", "over").getOrElse(type) { "hot" }, "$page")?.data?.BookList
            ?.map { novel(it.Id, it.Name, it.Author, it.Img, it.Desc, it.CName, null) }

    override fun detail(p: Map<String, String>) = get<QUData.RDetail>(ZTYPE.DETAIL, p["id"].orEmpty())?.data
        ?.let { novel(it.Id, it.Name, it.Author, it.Img, it.Desc, it.CName, it.LastChapter) }

    override fun chapters(p: Map<String, String>): List<NetChapter>? {
        val bid = p["id"].orEmpty()
        // Chapters come in groups, and flattening them keeps the groups' order. No chapter is
        // flagged.
        return get<QUData.RChapters>(ZTYPE.CHAPTERS, bid)?.data?.list?.flatMap { it.list }
            ?.map { NetChapter("${it.id}", it.name, url("text", "id" to bid, "cid" to it.id), false) }
    }

    override fun text(p: Map<String, String>) = get<QUData.RText>(ZTYPE.TEXT, p["id"].orEmpty(), p["cid"].orEmpty())?.data?.content
}
