/*
 * Each engine object supplies a query url builder and a result regex. buildRequest makes the page
 * url, fetch loads it and parse turns it into Book2s.
 */
package unnamed

import com.dalnovan.Parser
import java.net.URLEncoder

/**
 * A web search engine asked for a novel: the result page of "name author 小说", whose results
 * (url, title, snippet by [item]) with a 《title》 are books; the author is read from "作者：".
 */
open class WebEngine(private val query: (String, Int) -> String, private val item: Regex) {
    /**
     * Runs of whitespace collapse to one space, so an empty author gives "name 小说".
     */
    fun buildRequest(page: Int, name: String, author: String): String =
        query(URLEncoder.encode("$name $author 小说".replace(Regex("\\s+"), " "), "UTF-8"), page)

    fun fetch(url: String): String? = Parser.fetch(url)

    fun parse(html: String): List<Book2>? = item.findAll(html).mapNotNull { m ->
        val (url, title, snippet) = m.destructured.toList().map { it.replace(Regex("<[^>]+>"), "").trim() }
        val name = Regex("《(.+?)》").find(title)?.groupValues?.get(1) ?: return@mapNotNull null
        val author = Regex("作者[：:]\\s*([^\\s_|，,-]+)").find("$title $snippet")?.groupValues?.get(1) ?: ""
        // The site is the url's host part, between "//" and the next "/".
        Book2(id = url, name = name, author = author, intro = snippet, url = url, site = url.substringAfter("//").substringBefore("/"))
    }.toList()
}

private val dot = setOf(RegexOption.DOT_MATCHES_ALL)

/**
 * Pages by result offset, so page 2 starts at result 11.
 */
object Bing : WebEngine({ q, p -> "https://www.bing.com/search?q=$q&first=${(p - 1) * 10 + 1}" },
    Regex("""<li class="b_algo"><h2><a href="([^"]*)"[^>]*>(.*?)</a></h2>.*?<p>(.*?)</p>""", dot))

object Sougou : WebEngine({ q, p -> "https://www.sogou.com/web?query=$q&page=$p" },
    Regex("""<h3 class="vr-title"><a href="([^"]*)"[^>]*>(.*?)</a></h3>.*?<p class="str-info">(.*?)</p>""", dot))

object Senma : WebEngine({ q, p -> "https://m.sm.cn/s?q=$q&page=$p" },
    Regex("""<div class="article"><a href="([^"]*)"[^>]*>(.*?)</a>.*?<div class="c-paragraph">(.*?)</div>""", dot))
