package unnamed

import com.dalnovan.ISource
import com.dalnovan.NSource
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.fennorel.atomic.m.SiteCat
import org.fennorel.cm.m.NetChapter
import org.fennorel.cm.m.NetNovel

/** The msi site, read through its source (NSource id 8) and that source's flows; a failed flow gives nothing. */
class Site5 : BookSite("msi") {
    private val source: ISource by lazy { NSource.getSourceById(8) }

    private fun <T> read(block: suspend ISource.() -> T?): T? = try {
        runBlocking { source.block() }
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

    override fun getCategories(baseUrl: String?, target: Int) =
        read { catalog(0).toList() }.orEmpty().map { SiteCat(it.title, itemsUrl(0, it.id)) }

    override fun items(act: Int, id: String, type: Int, page: Int) = read { books(page, id).toList() }?.map(::novel)

    override fun detail(p: Map<String, String>) = read { fullBook(Book2(resid = p["id"].orEmpty())).firstOrNull() }?.let(::novel)

    override fun chapters(p: Map<String, String>) = read { chapters(Book2(resid = p["id"].orEmpty())).firstOrNull() }?.filterNotNull()
        ?.map { NetChapter(it.id ?: it.url, it.name, url("text", "id" to p["id"], "cid" to it.url), it.vip) }

    override fun text(p: Map<String, String>) = read { text(Chapter(url = p["cid"].orEmpty())).firstOrNull() }?.content
}
