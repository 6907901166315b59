/*
 * Fetches novel data from a remote service: searches, book lists, details, ranking lists, chapter
 * lists and chapter text. Each fetch builds a ZhaiRequest and first calls sendRequest directly. If
 * that call fails, parses to nothing or yields an empty result, the fetch tries once more through
 * sendBackupRequest, which relays the built URL via apiPrefix. Replies are parsed with Gson.
 * Per-source rule settings are cached in the companion object, and getChapterText uses them to
 * pick the charset and cleaning rules.
 */
package org.fennorel.atomic

import com.google.gson.Gson
import java.io.InputStreamReader
import okhttp3.ResponseBody
import org.fennorel.atomic.ZhaiRequest.ZTYPE
import org.fennorel.atomic.m.ZhaiData.BDetail
import org.fennorel.atomic.m.ZhaiData.BLDBooks
import org.fennorel.atomic.m.ZhaiData.BookListDetail
import org.fennorel.atomic.m.ZhaiData.Chapter
import org.fennorel.atomic.m.ZhaiData.NVChapter
import org.fennorel.atomic.m.ZhaiData.NVSource
import org.fennorel.atomic.m.ZhaiData.RLChapter
import org.fennorel.atomic.m.ZhaiData.RRules
import org.fennorel.atomic.m.ZhaiData.Rank
import org.fennorel.atomic.m.ZhaiData.RuleSetting
import unnamed.ContentCleaner
import unnamed.syncHttp

open class Zhai {
    companion object {
        /**
         * The insertion order is kept. getHotRanks returns this map when neither attempt yields
         * rankings.
         */
        val rankNames = linkedMapOf(
            243427 to "全網男頻完結榜",
            243501 to "全網女頻完結榜",
            243599 to "連載神器閱讀時長榜",
            243603 to "都市風雲榜",
            243605 to "歷史風雲榜",
            243790 to "精品作品榜",
            243604 to "仙俠風雲榜",
            243367 to "起點男頻熱銷榜",
            243384 to "全網女頻暢銷書籍排行榜",
            243597 to "連載閱讀原創榜",
            243598 to "全網書籍熱搜榜",
            243606 to "高人氣言情小說排行榜",
            243613 to "二次元風雲榜",
            243609 to "遊戲風雲榜",
            243610 to "靈異風雲榜",
            243612 to "軍事風雲榜",
            243602 to "玄幻風雲榜",
            243611 to "奇幻風雲榜",
            243608 to "純愛小說收入金榜"
        )

        val rankList = LinkedHashMap<Int, String>()

        /**
         * Shared by all instances. The first successful getRuleSettings fills it, and later calls
         * return it without a request.
         */
        var ruleSettings: HashMap<String, RuleSetting>? = null
    }

    /**
     * Relay path: the full target URL goes to apiPrefix as the "url" parameter of a POST, without
     * the default headers.
     */
    fun sendBackupRequest(h: ZhaiRequest): ResponseBody? {
        return syncHttp {
            url = h.apiPrefix
            method = "post"
            params = mapOf("url" to h.buildUrl())
        }
    }

    /**
     * Direct path, using the request's own HTTP method plus the default headers.
     */
    fun sendRequest(h: ZhaiRequest): ResponseBody? {
        return syncHttp {
            url = h.buildUrl()
            method = h.httpMethod
            headers = ZhaiRequest.defaultHeaders()
            async = true
        }
    }

    /**
     * Attempt 0 is direct and attempt 1 is the relay. An exception, an unparsable body or an empty
     * list all lead to the next attempt. The method returns null after both fail.
     */
    fun searchBooks(key: String, refresh: Boolean, page: Int): List<BLDBooks>? {
        val h = ZhaiRequest(ZTYPE.SEARCH, key, page.toString())
        for (i in 0..1) {
            val books = run {
                // a failed request falls through to the next attempt
                val body = (try {
                    if (i == 0) sendRequest(h) else sendBackupRequest(h)
                } catch (e: Exception) {
                    null
                }) ?: return@run null
                try {
                    // fromJson yields null for an empty body, so that case ends the attempt
                    // instead of throwing.
                    val obj = Gson().fromJson(body.string(), BookListDetail::class.java)?:return@run null
                    obj as? BookListDetail
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }?.data?.list
            if (!books.isNullOrEmpty()) return books
        }
        return null
    }

    fun getBookList(id: Int, page: Int, sort: Int): List<BLDBooks>? {
        return fetchBookList(id, page, sort)
    }

    /**
     * Only the part after the last '-' is sent, so "12-345" requests "345". A reply with null data
     * moves on to the relay attempt.
     */
    fun getBookDetail(bookId: String): BLDBooks? {
        val id = bookId.split("-")
        val h = ZhaiRequest(ZTYPE.DETAIL, id[id.size - 1])
        for (i in 0..1) {
            val body = (try {
                if (i == 0) sendRequest(h) else sendBackupRequest(h)
            } catch (e: Exception) {
                null
            }) ?: continue
            return try {
                val obj = Gson().fromJson(body.string(), BDetail::class.java)
                if (obj == null) continue
                (obj as? BDetail)?.data
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: continue
        }
        return null
    }

    /**
     * On success, the map is keyed by booklistId and the names are converted to traditional
     * Chinese. It is a HashMap, so unlike rankNames it keeps no order.
     */
    fun getHotRanks() = run {
        val h = ZhaiRequest(ZTYPE.HOTRANK)
        for (i in 0..1) {
            val rank = run {
                val body = (try {
                    if (i == 0) sendRequest(h) else sendBackupRequest(h)
                } catch (e: Exception) {
                    null
                }) ?: return@run null
                try {
                    val obj = Gson().fromJson(body.string(), Rank::class.java)
                    if (obj == null) return@run null
                    obj as? Rank
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }?.data
            if (!rank.isNullOrEmpty()) {
                return@run HashMap<Int, String>().apply {
                    rank.forEach {
                        this[it.booklistId] = it.name.convertToTraditional()
                    }
                }
            }
        }
        return@run rankNames
    }

    /**
     * Only the part before the first '-' is sent, so "12-345" requests "12".
     */
    fun getChapters(bookId: String, sourceid: String): List<Chapter>? {
        val id = bookId.split("-")[0]
        val h = ZhaiRequest(ZTYPE.CHAPTERS, id, sourceid)
        for (i in 0..1) {
            val chapter = run {
                val body = (try {
                    if (i == 0) sendRequest(h) else sendBackupRequest(h)
                } catch (e: Exception) {
                    null
                }) ?: return@run null
                try {
                    val obj = Gson().fromJson(body.string(), RLChapter::class.java)
                    if (obj == null) return@run null
                    obj as? RLChapter
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }?.data
            val volumes = chapter?.volumes
            if (!volumes.isNullOrEmpty()) {
                // Only the chapters of the last volume are returned.
                return volumes[volumes.size - 1].chapters
            }
        }

        return null
    }

    /**
     * Both attempts run even when the first one succeeds. A later non-empty reply replaces the
     * map, while an empty or failed one leaves it as it was.
     */
    fun getRuleSettings(): HashMap<String, RuleSetting>? {
        ruleSettings?.let { return it}
        val h = ZhaiRequest(ZTYPE.RULES)
        for (i in 0..1) {
            val rules = run {
                val body = (try {
                    if (i == 0) sendRequest(h) else sendBackupRequest(h)
                } catch (e: Exception) {
                    null
                }) ?: return@run null
                try {
                    Gson().fromJson(body.string(), RRules::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            rules?.LianzaiReaderSettings?.takeIf { it.isNotEmpty() }?.let { settings ->
                ruleSettings = hashMapOf<String, RuleSetting>()
                // Settings are keyed by source, so a duplicate source keeps the last entry.
                settings.forEach { ruleSettings!![it.source] = it }
            }
        }
        return ruleSettings
    }

    /**
     * The page is fetched before the rules are looked up. A failed page, a sourceId with no rule
     * or an undecodable body gives null. Otherwise the text is cleaned with the rule's regContent
     * and illegalWords.
     */
    fun getChapterText(htmlUrl: String, sourceId: String): String? {
        val body = syncHttp { url = htmlUrl;async=true }?:return null
        val rule = getRuleSettings()?.get(sourceId)?:return null
        val html = body.decodeBody(rule)?:return null
        return ContentCleaner.clean(html,rule.regContent,rule.illegalWords?.toTypedArray())
    }

    /**
     * A charset without "UTF" is decoded from the raw byte stream using the rule's charset name.
     * Any other charset is left to OkHttp's string(), which follows the response's declared
     * charset.
     */
    fun ResponseBody.decodeBody(setting: RuleSetting): String? {
        val charset = setting.charset.uppercase()
        if (!charset.contains("UTF")) {
            byteStream()?.run {
                return InputStreamReader(this, setting.charset).readText()
            }
        }
        return string()
    }

    /**
     * Requests the list by id and page, using the same two-attempt pattern as searchBooks. An
     * empty list counts as a failure.
     */
    fun fetchBookList(id: Int, page: Int, sort: Int): List<BLDBooks>? {
        val h = ZhaiRequest(ZTYPE.BLIST, id.toString(), page.toString())
        for (i in 0..1) {
            val books = run {
                val body = (try {
                    if (i == 0) sendRequest(h) else sendBackupRequest(h)
                } catch (e: Exception) {
                    null
                }) ?: return@run null
                try {
                    val obj = Gson().fromJson(body.string(), BookListDetail::class.java)?:return@run null
                    obj as? BookListDetail
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }?.data?.list
            if (!books.isNullOrEmpty()) return books
        }
        return null
    }

    /**
     * The id sent is the part before the first '-'. Any non-null data is returned, even an empty
     * list.
     */
    fun getNovelChapters(bookId: String): List<NVChapter>? {
        val n = bookId.split("-")
        val h = ZhaiRequest(ZTYPE.SOURCE, n[0])
        for (i in 0..1) {
            val nv = run {
                val body = (try {
                    if (i == 0) sendRequest(h) else sendBackupRequest(h)
                } catch (e: Exception) {
                    null
                }) ?: return@run null
                try {
                    val obj = Gson().fromJson(body.string(), NVSource::class.java) ?: return@run null
                    obj as? NVSource
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }?.data
            if (nv != null) {
                return nv
            }
        }

        return null
    }

}
