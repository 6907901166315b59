/*
 * Builds request URLs for a fixed set of endpoint kinds, each an enum constant holding a format
 * template. buildUrl fills a template's %s slots from v1 to v3 and prefixes the active host. The
 * companion's host, host list and header map are shared by every instance, so rotateHost on one
 * request changes the host for all later ones.
 */
package com.dalnovan.jiaston

import java.net.URLEncoder
import org.fennorel.xcore.XSystemShared
import unnamed.ProxyConfig

class QuRequest(
    val z: ZTYPE,
    val v1: String = "",
    val v2: String = "",
    val v3: String = "",

    ) {

    enum class ZTYPE(private val url: String) {
        CATLOG("/Categories/%s/%s/%s.html"),
        SYSLIST("/shudan/%s/all/%s/%s.html"),
        SEARCH("/search.aspx?siteid=app2&key=%s&page=%s"),// 新搜索 sou.jiaston.com
        DETAIL("/info/%s.html"),
        CHAPTERS("/book/%s/"),
        TEXT("/book/%s/%s.html"),
        SOURCE("/circles/bookRelatedLinksNew?bookIds=%s"),
        BLIST("/booklist/detail/list?booklistId=%s&pageSize=50&pageNum=%s"), // 书单详情列表
        HOTRANK("/booklist/hotRankingList"), // 热门推荐
        NEWLIST("/booklist/list?pageSize=50&pageNum=%s"), // 最新书单
        RECOMMENDLIST("/booklist/list/recommend?pageSize=50&pageNum=%s"), // 推荐列表
        RULES("https://static.lianzai.com/json/iOSReadSettings.json?t="),

        ;

        fun getUrl() = url
    }

    companion object {
        private var hostIndex = 0

        // Same host reached through the proxy's express route
        private val baseUrl = "${ProxyConfig.Companion.getInstance().getBaseUrl()}/express/https://quapp.1122dh.com"

        var defaultApi by XSystemShared("qu_url2","https://shuapi.jiaston.com")

        val searchApi by XSystemShared("qu_url3","https://sou.jiaston.com")

        /**
         * Read once when the companion loads, as is the defaultApi entry in the host list, so
         * later assignments to defaultApi do not change either.
         */
        var currentBaseUrl = defaultApi

        // Hosts tried in turn by rotateHost
        private val baseUrls = listOf(
            defaultApi,
            "https://quapp.1122dh.com",
            "https://shuapi.jiaston.com",
            baseUrl
        )

        val headers = hashMapOf(
            "Content-Type" to "text/html;charset=utf-8",
            "Accept" to "application/json",
            "User-Agent" to "Mozilla/5.0 (Linux; U; Android 6.0.1; zh-cn; MI 4LTE Build/MMB29M) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
        )
    }

    fun buildUrl(): String {
        // An exhaustive when over the enum, so each new ZTYPE needs its own branch. Values with no
        // slot are ignored: DETAIL with v1 "123" gives currentBaseUrl + "/info/123.html".
        return when (z) {
            ZTYPE.CATLOG -> currentBaseUrl + String.format(z.getUrl(), v1, v2, v3)
            ZTYPE.SYSLIST -> currentBaseUrl + String.format(z.getUrl(),v1, v2, v3)
            ZTYPE.TEXT -> currentBaseUrl + String.format(z.getUrl(), v1,v2)
            // Searches always use searchApi, so host rotation never affects them. Only here is a
            // value URL-encoded.
            ZTYPE.SEARCH -> searchApi + String.format(z.getUrl(), URLEncoder.encode(v1, "UTF-8"), v2)
            ZTYPE.BLIST -> currentBaseUrl + String.format(z.getUrl(), v1, v2)
            ZTYPE.CHAPTERS -> currentBaseUrl + String.format(z.getUrl(), v1)
            ZTYPE.DETAIL -> currentBaseUrl + String.format(z.getUrl(), v1)
            ZTYPE.SOURCE -> currentBaseUrl + String.format(z.getUrl(), v1)
            ZTYPE.HOTRANK -> currentBaseUrl + z.getUrl()
            // No host is prefixed. The timestamp fills the trailing t= parameter, so each call
            // yields a different URL.
            ZTYPE.RULES -> z.getUrl() + System.currentTimeMillis()
            ZTYPE.NEWLIST -> currentBaseUrl + String.format(z.getUrl(), v1)
            ZTYPE.RECOMMENDLIST -> currentBaseUrl + String.format(z.getUrl(), v1)
        }
    }

    fun getMethod(): String {
        return "GET"
    }

    /**
     * For i of 1 or more, the shared index advances by one, modulo the four hosts. From index 0,
     * the fourth call returns to the first entry.
     */
    fun rotateHost(i: Int) {
        if (i < 1) return
        hostIndex++
        currentBaseUrl = baseUrls[hostIndex % baseUrls.size]
    }
}
