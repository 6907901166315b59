/*
 * Adapts the Munov client to BookSite. Its books become NetNovels whose detail urls carry the book
 * id, and its chapters link to text urls carrying the book and chapter ids, which text hands back
 * to the client. Listings use packed numeric ids: getCategories builds them into items urls and
 * items unpacks them. The client is created on first use.
 */
package unnamed

import org.fennorel.atomic.Munov
import org.fennorel.atomic.m.MUData
import org.fennorel.atomic.m.SiteCat
import org.fennorel.cm.m.NetChapter
import org.fennorel.cm.m.NetNovel

/**
 * The midu API (Munov). A kind id packs channel (bits 24+), second and third channel (bits 16-23,
 * 0-15); a rank id the channel (bits 4+) and the rank (bits 0-3).
 */
class Site2 : BookSite("dum") {
    private val api by lazy { Munov() }

    override fun getSiteName() = "藏書閣小說"

    private fun novel(b: MUData.MUBook) = NetNovel(resid = b.book_id, name = b.title, author = text(b.author), cover = text(b.cover),
        intro = text(b.description), category = text(b.category), site = getSiteName(), url = url("detail", "id" to b.book_id))

    private fun text(s: String?) = s.orEmpty()

    override fun searchNovels(title: String, author: String?, page: Int) =
        api.getSearch(title.ifBlank { author.orEmpty() }, page)?.map(::novel)

    override fun getCategories(baseUrl: String?, target: Int) =
        (if (target == 2) MUData.ranks else MUData.kinds).map { (id, name) -> SiteCat(name, itemsUrl(if (target == 2) 1 else 0, id)) }

    /** type is the book status of a kind's list. */
    override fun items(act: Int, id: String, type: Int, page: Int): List<NetNovel>? {
        val k = id.toIntOrNull() ?: return null
        // Rank id 0x23 gives rank "r_3" on channel 2. A kind id is passed as second channel, type,
        // page, third channel and channel, in the client's argument order.
        return (if (act == 1) api.getRankBooks("r_${k and 0xF}", page, k shr 4)
        else api.searchBooks((k shr 16) and 0xFF, type, page, k and 0xFFFF, k shr 24))?.map(::novel)
    }

    /** The midu API has no book detail call. */
    override fun detail(p: Map<String, String>): NetNovel? = null

    override fun chapters(p: Map<String, String>): List<NetChapter>? {
        val bid = p["id"].orEmpty()
        return api.getChapters(bid)?.map {
            // The last flag is true for any price except none, empty or "0".
            NetChapter(it.chapterId, it.title, url("text", "id" to bid, "cid" to it.chapterId), text(it.price) !in setOf("", "0"))
        }
    }

    override fun text(p: Map<String, String>) = api.fetchChapterContent(p["id"].orEmpty(), p["cid"].orEmpty())
}
