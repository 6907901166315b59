// Stands for a book site read by a rule source (SpiderX): its pages for the shared books (Data),
// written in simplified script as such a site would, and the site's rule source
// (stubs/data/rulesite.json, served at /booksource.json).
package stubs.server

import unnamed.ChineseConverter
import java.io.File

object RuleSiteRoutes {
    private val host = Data.sites.first { it.id == "1" }.host
    private fun zh(s: String) = ChineseConverter.zhcn(s)
    private fun page(body: String, status: Int = 200) =
        Reply(status, "<html><body>$body</body></html>".toByteArray(), "text/html; charset=utf-8")

    /** The books as the explore pages list them, 10 a page. */
    private fun list(books: List<Data.Book>, n: Int) = page("<ul class=\"books\">" + Data.page(books, n, 10).joinToString("") {
        "<li><h3><a href=\"/book/${it.id}.html\">${zh(it.name)}</a></h3><p class=\"author\">${zh(it.author)}</p>" +
            "<p class=\"intro\">${zh(it.intro)}</p><span class=\"latest\">${zh(it.chapters.last().title)}</span></li>"
    } + "</ul>")

    /** The number before ".html" in the path's last segment, e.g. /sort/1/2.html gives 2. */
    private fun num(path: String) = path.substringAfterLast('/').substringBefore('.').toIntOrNull() ?: 1

    /** /book/{id}.html the book, /book/{id}/ its contents, /book/{id}/{chapter}[_{n}].html page n of a chapter. */
    private fun book(path: String): Reply {
        val parts = path.removePrefix("/book/").split('/')
        val b = Data.book(parts[0].removeSuffix(".html")) ?: return page("", 404)
        if (parts.size == 1) return page("<h1>${zh(b.name)}</h1><div class=\"info\"><span class=\"author\">作者：${zh(b.author)}</span>" +
            "<span class=\"kind\">${zh(Data.categories.firstOrNull { it.id == b.category }?.name ?: "")}</span></div>" +
            "<div id=\"intro\">${zh(b.intro)}</div><div class=\"latest\"><a href=\"/book/${b.id}/${b.chapters.last().id}.html\">${zh(b.chapters.last().title)}</a></div>")
        if (parts[1].isEmpty()) return page("<ul class=\"toc\">" + b.chapters.joinToString("") {
            "<li><a href=\"/book/${b.id}/${it.id}.html\">${zh(it.title)}</a></li>"
        } + "</ul>")
        val name = parts[1].removeSuffix(".html")
        val i = b.chapters.indexOfFirst { it.id == name.substringBefore('_') }
        val c = b.chapters.getOrNull(i) ?: return page("", 404)
        val paras = c.text.split('\n')
        val n = name.substringAfter('_', "1").toInt()
        val next = when {
            n < paras.size -> "/book/${b.id}/${c.id}_${n + 1}.html"
            else -> b.chapters.getOrNull(i + 1)?.let { "/book/${b.id}/${it.id}.html" }
        }
        return page("<h1>${zh(c.title)}</h1><div id=\"content\"><p>${zh(paras.getOrElse(n - 1) { "" })}</p></div>" +
            (next?.let { "<a id=\"next\" href=\"$it\">下一页</a>" } ?: ""))
    }

    val routes = listOf(
        Route(host, "/booksource.json") { Reply(200, File("stubs/data/rulesite.json").readBytes()) },
        Route(host, "/sort/*") { c -> list(Data.books.filter { it.category == c.path.split('/')[2] }, num(c.path)) },
        Route(host, "/rank/*") { c ->
            val ids = Data.ranks.firstOrNull { it.id == c.path.split('/')[2] }?.books ?: emptyList()
            list(ids.mapNotNull { Data.book(it) }, num(c.path))
        },
        // Search is by name or author in either script, 10 a page, answered in JSON.
        Route(host, "/search") { c ->
            val key = zh(c.params["key"] ?: "")
            val found = Data.books.filter { key.isNotEmpty() && (key in zh(it.name) || key in zh(it.author)) }
            json(mapOf("data" to Data.page(found, c.params["page"]?.toIntOrNull() ?: 1, 10).map {
                mapOf("name" to zh(it.name), "author" to zh(it.author), "intro" to zh(it.intro),
                    "latest" to zh(it.chapters.last().title), "url" to "/book/${it.id}.html")
            }))
        },
        Route(host, "/book/*") { book(it.path) },
    )
}
