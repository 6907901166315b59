/*
 * Builds GET request URLs for one site API from a request type and up to three string arguments.
 * Most types append their formatted path to the shared currentHostUrl, and rotateHost moves it
 * through a fixed list of four hosts using a process-wide counter. Search uses its own searchApi
 * host, and the rules type is already absolute. Because host state lives in the companion, a
 * rotation made for any request changes the host for every later one.
 */
package org.fennorel.atomic

import org.fennorel.cm.SYSPrefReader
import unnamed.ServerConfig
import java.net.URLEncoder

class QuRequest(private val z: ZTYPE, private val v1:String="", private val v2:String="", private val v3:String=""){
    /**
     * Each url is a format pattern; buildUrl must supply at least as many values as the pattern
     * has placeholders.
     */
    enum class ZTYPE(val url:String ) {
        CATLOG("/Categories/%s/%s/%s.html"),
        SYSLIST("/shudan/%s/all/%s/%s.html"),
        SEARCH("/search.aspx?siteid=app2&key=%s&page=%s"),
        DETAIL("/info/%s.html"),
        CHAPTERS("/book/%s/"),
        TEXT("/book/%s/%s.html"),
        SOURCE ("/circles/bookRelatedLinksNew?bookIds=%s"),
        BLIST("/booklist/detail/list?booklistId=%s&pageSize=50&pageNum=%s"),
        HOTRANK("/booklist/hotRankingList"),
        NEWLIST("/booklist/list?pageSize=50&pageNum=%s"),
        RECOMMENDLIST("/booklist/list/recommend?pageSize=50&pageNum=%s"),
        RULES("https://static.lianzai.com/json/iOSReadSettings.json?t=")
    }

    fun buildUrl():String{
        when (z) {
            ZTYPE.CATLOG,ZTYPE.SYSLIST-> {
                return currentHostUrl + String.format(z.url, v1, v2, v3)
            }
            ZTYPE.TEXT,ZTYPE.BLIST -> {
                return currentHostUrl + String.format(z.url, v1, v2)
            }
            ZTYPE.DETAIL,ZTYPE.CHAPTERS,ZTYPE.SOURCE,ZTYPE.NEWLIST,ZTYPE.RECOMMENDLIST -> {
                // Example: DETAIL with v1 "123" gives currentHostUrl + "/info/123.html"; v2 and v3
                // are ignored.
                return currentHostUrl + String.format(z.url, v1)
            }

            ZTYPE.HOTRANK ->{
                return currentHostUrl + z.url
            }
            ZTYPE.SEARCH -> {
                // Only v1 is URL-encoded as UTF-8, so spaces and non-ASCII search keys survive in
                // the query, while the page value v2 is inserted as given.
                return searchApi + String.format(z.url, URLEncoder.encode(v1,"UTF-8"),v2)
            }
            ZTYPE.RULES -> {
                // Appending the current time in milliseconds makes every call return a different
                // URL.
                return z.url+System.currentTimeMillis()
            }
        }

    }
    // Switches to the next host in the rotation once i is at least 1.
    fun rotateHost(i: Int){
        if(1>i) return
        // Example: from a count of 0, rotateHost(1) sets it to 1 and picks hosts[1]; after four
        // rotations the index wraps back to hosts[0].
        requestCount++
        currentHostUrl = hosts[requestCount % 4]

    }

    /**
     * Every request type uses GET.
     */
    val method = "GET"

    companion object {
        var requestCount:Int=0
        val baseUrl=ServerConfig.PROXY_URL +"/express/https://quapp.1122dh.com"
        var defaultApi by SYSPrefReader("qu_url2","https://shuapi.jiaston.com" )
        val searchApi by SYSPrefReader("qu_url3","https://sou.jiaston.com" )

        /**
         * Read once when the companion initializes, so later assignments to defaultApi change
         * neither currentHostUrl nor hosts[0].
         */
        var currentHostUrl=defaultApi
        /**
         * Rotation visits these entries in this order, and the modulo 4 above relies on there
         * being exactly four.
         */
        val hosts= listOf(
                defaultApi,
                "https://quapp.1122dh.com",
                "https://shuapi.jiaston.com",
                baseUrl)

        val defaultHeaders: HashMap<String, String> = hashMapOf(
            "Content-Type" to "text/html;charset=utf-8",
                        "Accept" to "application/json" ,
            "User-Agent" to "Mozilla/5.0 (Linux; U; Android 6.0.1; zh-cn; MI 4LTE Build/MMB29M) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
    }

}
