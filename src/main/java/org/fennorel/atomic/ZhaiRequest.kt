/*
 * Builds GET request URLs and shared headers for a remote book service from a request kind plus up
 * to two string arguments. Each ZTYPE holds a format template, and buildUrl fills it with target
 * and extra, then prepends main_url, which is read from a stored preference with a built-in
 * fallback. RULES is the one exception: its template is already absolute and only gets a timestamp
 * appended.
 */
package org.fennorel.atomic

import java.net.URLEncoder

import org.fennorel.cm.SYSPrefReader

import unnamed.ServerConfig

class ZhaiRequest(val type: ZTYPE, val target: String = "", val extra: String = "") {
    enum class ZTYPE(val url: String) {
        SOURCE("/circles/bookRelatedLinksNew?bookIds=%s"),
        BLIST("/booklist/detail/list?booklistId=%s&pageSize=50&pageNum=%s"),
        SEARCH("/search/%s?pageSize=10&pageNum=%s"),
        DETAIL("/circles/%s"),
        HOTRANK("/booklist/hotRankingList"),
        CHAPTERS("/book/read/catalog/advance/%s?source=%s"),
        NEWLIST("/booklist/list?pageSize=50&pageNum=%s"),
        RECOMMENDLIST("/booklist/list/recommend?pageSize=50&pageNum=%s"),
        RULES("https://static.lianzai.com/json/iOSReadSettings.json?t=")
    }
    val apiPrefix: String
        get() = Companion.apiPrefix


    fun buildUrl(): String {
        return when (type) {
            ZTYPE.DETAIL -> main_url + String.format(type.url, target)
            ZTYPE.HOTRANK -> main_url+ type.url
            // The target is URL-encoded as UTF-8 before insertion, so spaces and non-ASCII query
            // text are escaped; extra fills the page number.
            ZTYPE.SEARCH -> main_url + String.format(type.url, URLEncoder.encode(target, "UTF-8"), extra)
            ZTYPE.CHAPTERS, ZTYPE.BLIST -> main_url + String.format(type.url, target, extra)
            // These templates have a single placeholder, so only target is used; for NEWLIST and
            // RECOMMENDLIST target is the page number, e.g. target "2" gives pageNum=2.
            ZTYPE.NEWLIST, ZTYPE.RECOMMENDLIST, ZTYPE.SOURCE, -> main_url + String.format(type.url, target)
            // Appending the current time in milliseconds makes each built URL differ by call time.
            ZTYPE.RULES -> type.url + System.currentTimeMillis()
        }
    }

    val httpMethod: String
        get() = "GET"


    companion object {
        private val apiPrefix = "${ServerConfig.baseUrl}/express/zha"

        private val mainUrlPref = SYSPrefReader<String>("zhzi_url2",  "https://gate-api.lianzai.com")


        private val headerMap = hashMapOf<String, String>(
                "Language" to "zh"
                , "terminal" to "3"
                , "Content-Type" to "text/html;charset=utf-8"
                , "AppVersionName" to "3.3.0"
                , "Accept" to "application/json"
                , "User-Agent" to "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.67 Safari/537.36"
        )

        /**
         * headers and defaultHeaders return the same mutable map instance, so a change through
         * either is seen by every caller.
         */
        val headers: HashMap<String, String> get() = headerMap
        fun defaultHeaders() = headerMap
        val main_url: String by mainUrlPref

    }


}
