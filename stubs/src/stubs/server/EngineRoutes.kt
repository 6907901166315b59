// Stands for the web search engines (Bing, Sogou, Shenma) whose result pages unnamed.WebEngine
// reads: each result is a book of the data set on one of its sites.
package stubs.server

import com.github.houbb.opencc4j.util.ZhConverterUtil

object EngineRoutes {
    private fun simp(s: String) = ZhConverterUtil.toSimple(s)

    /** The books whose name or author holds key, in either script. */
    fun find(key: String): List<Data.Book> = simp(key.trim()).let { k ->
        if (k.isEmpty()) emptyList() else Data.books.filter { k in simp(it.name) || k in simp(it.author) }
    }

    /** The result page of query q: a result per book (a name word or the author matches) and site, 10 a page. */
    private fun page(q: String?, n: Int, item: (String, String, String) -> String): Reply {
        val words = simp(q ?: "").split(" ").filter { it.isNotEmpty() }
        val books = Data.books.filter { b -> words.any { it in simp(b.name) || it == simp(b.author) } }
        val results = books.flatMap { b -> Data.sites.map { s ->
            item("https://${s.host}/book/${b.id}/", "《${b.name}》最新章節_${s.name}", "作者：${b.author} ${b.intro}") } }
        return Reply(200, "<html><body>${Data.page(results, n, 10).joinToString("")}</body></html>".toByteArray(), "text/html; charset=utf-8")
    }

    val routes = listOf(
        Route("www.bing.com", "/search") { c ->
            page(c.params["q"], ((c.params["first"]?.toInt() ?: 1) - 1) / 10 + 1) { u, t, s ->
                """<li class="b_algo"><h2><a href="$u" h="ID=SERP">$t</a></h2><div class="b_caption"><p>$s</p></div></li>""" }
        },
        Route("www.sogou.com", "/web") { c ->
            page(c.params["query"], c.params["page"]?.toInt() ?: 1) { u, t, s ->
                """<div class="vrwrap"><h3 class="vr-title"><a href="$u" target="_blank">$t</a></h3><p class="str-info">$s</p></div>""" }
        },
        Route("m.sm.cn", "/s") { c ->
            page(c.params["q"], c.params["page"]?.toInt() ?: 1) { u, t, s ->
                """<div class="article"><a href="$u" class="c-header"><span>$t</span></a><div class="c-paragraph">$s</div></div>""" }
        },
    )
}
