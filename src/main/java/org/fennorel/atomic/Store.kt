/*
 * Wraps a remote book store's API for searching, rank and genre listings, book details, source and
 * chapter lists, and chapter text. Each list or detail method fills a Header and posts it through
 * sendRequest to store_url. If that throws, yields nothing or yields no usable data, it retries
 * through sendBackupRequest to expressPath, then parses the reply with Gson. Endpoint settings are
 * properties delegated to SYSPrefReader. The first failure touches autoRenewDns, which starts a
 * single fetch of remote settings that overwrites them. Chapter text takes its own path:
 * buildChapterUrl picks a URL by mode, and getChapterText downloads and decodes it.
 */
package org.fennorel.atomic

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.fennorel.atomic.m.STChapter
import org.fennorel.atomic.m.STChapterResponse
import org.fennorel.atomic.m.STChapterText
import org.fennorel.atomic.m.STData
import org.fennorel.atomic.m.STDetailData
import org.fennorel.atomic.m.STDetailResponse
import org.fennorel.atomic.m.STInstallResponse
import org.fennorel.atomic.m.STResponse
import org.fennorel.atomic.m.STSourceDetail
import org.fennorel.atomic.m.STSourceListResponse
import org.fennorel.cm.SYSPrefReader
import unnamed.AppConfig
import unnamed.http
import unnamed.syncHttp
import java.io.IOException

/**
 * Stateless apart from the delegated settings, so every method reads whatever endpoint values are
 * current at call time.
 */
class Store {

    companion object {

        /**
         * Display labels keyed by rank id, kept in a LinkedHashMap so iteration follows the order
         * written here. Every key exceeds 800000, the threshold getRankBooks subtracts. Several
         * labels repeat under different ids, so labels cannot serve as lookup keys.
         */
        private val rankNames: LinkedHashMap<Int, String> = linkedMapOf(
            801358 to "訂閱榜 Top100",
            801317 to "最熱榜 Top100",
            801318 to "讀者留存率 Top100",
            801319 to "完結榜 Top100",
            801320 to "本週潛力榜",
            801367 to "VIP排行榜",
            801321 to "百度熱搜榜",
            801322 to "掌閱熱銷榜",
            801323 to "書旗熱搜榜",
            801324 to "17K 鮮花榜",
            801326 to "縱橫月票榜",
            801327 to "和閱讀原創榜",
            801328 to "逐浪點選榜",
            801361 to "聖誕熱搜榜",
            801380 to "追書好評榜",
            801381 to "追書熱搜榜",
            801359 to "訂閱榜 Top100",
            801335 to "最熱榜 Top100",
            801336 to "讀者留存率 Top100",
            801337 to "完結榜 Top100",
            801338 to "本週潛力榜",
            801366 to "VIP排行榜",
            801330 to "17K訂閱榜",
            801334 to "瀟湘月票榜",
            801339 to "掌閱熱銷榜",
            801340 to "書旗熱搜榜",
            801362 to "聖誕熱搜榜",
            801391 to "追書好評榜",
            801392 to "追書熱搜榜",
        )

        /**
         * Display labels keyed by genre id in insertion order. Every key exceeds 90000, the
         * threshold searchByTag subtracts, so 90066 is sent as cid 66.
         */
        private val genreNames: LinkedHashMap<Int, String> = linkedMapOf(
            90066 to "玄幻",
            90068 to "武俠",
            90121 to "仙俠",
            90065 to "言情",
            90125 to "穿越",
            90073 to "科幻",
            90067 to "都市",
            90072 to "靈異",
            90069 to "網遊",
            90081 to "耽美",
            90084 to "輕小說",
            90119 to "懸疑",
            90071 to "校園",
            90040 to "男生",
            90050 to "女生",
            90070 to "歷史",
            90074 to "劇情",
            90075 to "名著",
            90076 to "偵探",
            90077 to "經典",
            90078 to "軍事",
            90079 to "紀實",
            90082 to "詩文",
            90117 to "體育",
            90174 to "職場",
            90085 to "其他"
        )

        /**
         * Returns the shared map itself rather than a copy, so a caller that mutates it changes
         * what every later caller sees.
         */
        fun getGenreNames(): LinkedHashMap<Int,String> {
            return genreNames
        }

        fun getRankNames(): LinkedHashMap<Int,String> {
            return rankNames
        }
    }

    /**
     * Declared before ST_DNS because that property's default is built from it, and Kotlin
     * initializes properties in declaration order.
     */
    val expressPath = AppConfig.baseUrl + "/express/sto"

    // main preference: https://app.stoneread.com
    var main_url: String by SYSPrefReader("st_main2", "https://app.stoneread.com")

    // chapter download base: http://read-novel-chapter.ndysteel.cn
    var main_down_url: String by SYSPrefReader("st_url0", "http://read-novel-chapter.ndysteel.cn")

    // store address
    var store_url: String by SYSPrefReader("st_url2", "$main_url/api/apiClient/index/")

    // image domain that replaces ".stoneread.com" in cover urls
    var image_domain: String by SYSPrefReader("st_idm", ".ndysteel.cn")

    // chapter file download host
    var ST_DOWNLOAD_HOST: String by SYSPrefReader("st_url1", main_down_url)

    // download path pref
    var ST_DOWNLOAD_PATH: String by SYSPrefReader("st_url3", "saveNovelTxt/book_")

    // chapter download url preference
    var ST_DOWNLOAD_CHAPTER: String by SYSPrefReader("st_chp1", "$main_url/bookapi/getchapter?bid=%s&id=%s&nospace=1")

    // dns lookup url
    val ST_DNS: String by SYSPrefReader("st_dns", expressPath + "/env")

    /**
     * The literal is a well-formed media type, so toMediaTypeOrNull cannot return null here and
     * the !! never throws.
     */
    val mediaType = "application/x-www-form-urlencoded; charset=utf-8".toMediaTypeOrNull()!!

    // fetches the remote settings once, on first access
    val autoRenewDns: Boolean by lazy {
        // Runs only inside the lazy initializer, so however many failures touch autoRenewDns, this
        // request is issued once per Store instance.
        http {
            url = ST_DNS
            async = true
            onSuccess = {
                // parse response from dns lookup
                val response = Gson().fromJson(it, STInstallResponse::class.java)
                if (response != null) {
                    val data = response.data
                    if (data != null) {
                        for (instData in data) {
                            // Each matching param_name overwrites one delegated setting. Names not
                            // listed are ignored, and settings absent from the reply keep their
                            // current values.
                            when (instData.param_name) {
                                "st_chp1" -> ST_DOWNLOAD_CHAPTER = instData.param_value
                                "st_url1" -> ST_DOWNLOAD_HOST = instData.param_value
                                "st_url2" -> store_url = instData.param_value
                                "st_url3" -> ST_DOWNLOAD_PATH = instData.param_value
                                "chapter_get_url" -> main_down_url = instData.param_value
                                "st_idm" -> image_domain = instData.param_value
                                "url" -> main_url = instData.param_value
                            }
                        }
                    }
                }
            }
        }
        // The value is always true. It is the first access, not the result, that matters to
        // callers.
        true
    }

    // ---------------------------
    // search utility
    // ---------------------------

    fun searchBooks(key: String, isAuthor: Boolean, page: Int): List<STData>? {
        // build header
        val header = Header()
        // Asks for one page of ten results. isAuthor switches the type between author and name
        // matching.
        header.putString("module", "novel_search_solr")
        header.putString("keyword", key)
        header.putInt("page", page)
        header.putInt("pagelimit", 10)
        if (isAuthor) {
            header.putString("type", "author")
        } else {
            header.putString("type", "name")
        }

        // do request: direct first, backup server second
        for (i in 0..1) {
            // First pass (i = 0) goes direct and second pass (i = 1) goes to the backup. An
            // exception skips straight to the next pass, so the method returns null only when both
            // passes fail or both yield empty lists.
            val body = try {
                if (i == 0) sendRequest(header) else sendBackupRequest(header)
            } catch (e: Exception) {
                // dns wrong?
                autoRenewDns
                e.printStackTrace()
                continue
            }
            var response: STResponse? = null
            if (body != null) {
                // catch anything wrong
                try {
                    // Gson returns null for an empty body, and a malformed body throws and is
                    // caught, so both cases leave response null and fall to the retry below.
                    response = Gson().fromJson(body.string(), STResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (response == null) {
                // response empty? renew dns
                autoRenewDns
                continue
            }
            // A missing data block or a missing list moves on to the backup pass the same way a
            // failed request does.
            val dataList = response.data?.dataList ?: continue
            if (dataList.isEmpty()) continue
            // point cover images at the configured image domain
            return dataList.map { data ->
                data.cover = data.cover.replace(".stoneread.com", image_domain)
                // The cover is rewritten on the same STData objects that were parsed, with the
                // fixed host suffix swapped for image_domain. If that suffix is absent, the cover
                // stays unchanged.
                data
            }
        }

        return null
    }

    // ---------------------------
    // sources and chapters
    // ---------------------------

    fun getSources(bookId: String): List<STSourceDetail>? {
        // build header
        val header = Header()
        header.putString("module", "getNovelSourceList")
        header.putString("bookid", bookId)

        // do request: direct first, backup server second
        for (i in 0..1) {
            val body = try {
                if (i == 0) sendRequest(header) else sendBackupRequest(header)
            } catch (e: Exception) {
                // dns wrong?
                autoRenewDns
                e.printStackTrace()
                continue
            }
            var response: STSourceListResponse? = null
            if (body != null) {
                // catch anything wrong
                try {
                    response = Gson().fromJson(body.string(), STSourceListResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (response == null) {
                // response empty? renew dns
                autoRenewDns
                continue
            }
            val sources = response.data
            // Both null and an empty list count as failure and trigger the backup pass.
            if (sources.isNullOrEmpty()) continue
            return sources
        }

        return null
    }

    /**
     * Same two-pass retry as getSources. The result is whatever chapter entries the first
     * non-empty reply holds.
     */
    fun getChapters(bookId: String, sourceid: String): List<STChapter>? {
        // build header
        val header = Header()
        header.putString("module", "getNovelChapterList")
        header.putString("bookid", bookId)
        header.putString("sourceid", sourceid)
        // Sent as the string "0", unlike the integer page fields elsewhere.
        header.putString("showcontent", "0")

        // do request: direct first, backup server second
        for (i in 0..1) {
            val body = try {
                if (i == 0) sendRequest(header) else sendBackupRequest(header)
            } catch (e: Exception) {
                // dns wrong?
                autoRenewDns
                e.printStackTrace()
                continue
            }
            var response: STChapterResponse? = null
            if (body != null) {
                // catch anything wrong
                try {
                    response = Gson().fromJson(body.string(), STChapterResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (response == null) {
                // response empty? renew dns
                autoRenewDns
                continue
            }
            val dataList = response.data?.dataList ?: continue
            if (dataList.isEmpty()) continue
            return dataList
        }

        return null
    }

    /**
     * May throw IOException from reading the response body, which is not caught here, unlike the
     * list methods.
     */
    @Throws(IOException::class)
    fun getChapterText(mode: Int, bookId: String, sourceId: String, chapterSort: String, chapterId: String): String? {
        val dwn = buildChapterUrl(mode, bookId, sourceId, chapterSort, chapterId)
        val resp = syncHttp {
            url = dwn
            async = true
        }

        // A missing response starts the settings fetch (first time only) and gives up without
        // trying another host.
        if (resp == null) {
            autoRenewDns
            return null
        }

        // check null
        val res = resp.string() ?: return null
        // A reply starting with "{" is decoded, parsed as JSON, and its content decoded again.
        // Anything else is decoded once as it stands.
        if (res.startsWith("{")) {
            // decode
            val byteStr = decodeText(res) ?: return null
            // json
            val data = Gson().fromJson(byteStr, STChapterText::class.java)
            // A null parse result, data block or content falls through to returning the
            // once-decoded text instead of null.
            val content = data?.data?.content
            if (content != null) {
                // decode second time
                return decodeText(content)
            }
            // unrecognized json, return the decoded text
            return byteStr
        } else {
            // always decode
            return decodeText(res)
        }
    }

    /**
     * Mode selects the URL form. Only modes 3 and 5 use sourceId and chapterSort in a query; mode
     * 1 and mode 4 use only bookId and chapterId.
     */
    fun buildChapterUrl(mode: Int, bookId: String, sourceId: String, chapterSort: String, chapterId: String): String {
        return when (mode) {
            // ST_DOWNLOAD_CHAPTER must hold two %s placeholders, filled with bookId then
            // chapterId.
            1 -> String.format(ST_DOWNLOAD_CHAPTER, bookId, chapterId)
            3, 5 -> "$expressPath?act=getchapter&bid=$bookId&id=$chapterId&nospace=1&sid=$sourceId&sot=$chapterSort"
            // Builds the same path as the default ST_DOWNLOAD_CHAPTER but always from the current
            // main_url, whatever ST_DOWNLOAD_CHAPTER has been set to.
            4 -> "$main_url/bookapi/getchapter?bid=$bookId&id=$chapterId&nospace=1"
            else -> {
                // bookId needs at least two characters and must end in two digits, or this throws.
                // For example, "12345" gives 45, and "12305" gives "05", which becomes 5, so the
                // path segment ends in 5, not 05.
                val extension = bookId.substring(bookId.length - 2).toInt()
                "$ST_DOWNLOAD_HOST/$ST_DOWNLOAD_PATH$extension/$bookId/$sourceId/${bookId}_${sourceId}_$chapterSort.txt"
            }
        }
    }

    // ---------------------------
    // featured books
    // ---------------------------

    fun getRankBooks(type: Int, typeIndex: Int, page: Int): List<STData>? {
        // Ids above 800000 are reduced to their offset, so 801358 becomes 1358. Smaller values
        // pass through unchanged.
        val oType = if (type > 800000) type - 800000 else type

        // build header
        val header = Header()
        header.putString("module", "getRankList")
        // typeIndex must be a valid index into Header.rankTypes.
        header.putString("ranktype", Header.rankTypes[typeIndex])
        header.putInt("page", page)
        header.putInt("pagelimit", 10)
        header.putInt("rid", oType)

        // do request: direct first, backup server second
        for (i in 0..1) {
            val body = try {
                if (i == 0) sendRequest(header) else sendBackupRequest(header)
            } catch (e: Exception) {
                // dns wrong?
                autoRenewDns
                e.printStackTrace()
                continue
            }
            var response: STResponse? = null
            if (body != null) {
                // catch anything wrong
                try {
                    response = Gson().fromJson(body.string(), STResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (response == null) {
                // response empty? renew dns
                autoRenewDns
                continue
            }
            val dataList = response.data?.dataList ?: continue
            if (dataList.isEmpty()) continue
            // point cover images at the configured image domain
            return dataList.map { data ->
                data.cover = data.cover.replace(".stoneread.com", image_domain)
                data
            }
        }

        return null
    }

    fun searchByTag(type: Int, typeIndex: Int, page: Int): List<STData>? {
        // build header
        val header = Header()
        header.putString("module", "novel_search_solr_tag")
        header.putString("orderby", "downloadTime")
        // typeIndex 2 adds state 2 and keeps the downloadTime order. typeIndex 3 puts orderby a
        // second time with heats. Other values send only the default order.
        if (typeIndex == 2) {
            header.putInt("state", 2)
        } else if (typeIndex == 3) {
            header.putString("orderby", "heats")
        }
        // For example, 90066 becomes 66 and 90 stays 90.
        val oType = if (type > 90000) type - 90000 else type
        header.putInt("page", page)
        header.putInt("pagelimit", 10)
        header.putInt("cid", oType)

        // do request: direct first, backup server second
        for (i in 0..1) {
            val body = try {
                if (i == 0) sendRequest(header) else sendBackupRequest(header)
            } catch (e: Exception) {
                // dns wrong?
                autoRenewDns
                e.printStackTrace()
                continue
            }
            var response: STResponse? = null
            if (body != null) {
                // catch anything wrong
                try {
                    response = Gson().fromJson(body.string(), STResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (response == null) {
                // response empty? renew dns
                autoRenewDns
                continue
            }
            val dataList = response.data?.dataList ?: continue
            if (dataList.isEmpty()) continue
            // point cover images at the configured image domain
            return dataList.map { data ->
                data.cover = data.cover.replace(".stoneread.com", image_domain)
                data
            }
        }

        return null
    }

    // ---------------------------
    // book detail
    // ---------------------------

    fun getBookDetail(bookId: String): STDetailData? {
        // Unlike the list methods, no emptiness check applies beyond null, so any non-null data
        // block from the first pass is returned.
        val header = Header()
        header.putString("module", "getNovelById")
        header.putString("bookid", bookId)

        // do request: direct first, backup server second
        for (i in 0..1) {
            val body = try {
                if (i == 0) sendRequest(header) else sendBackupRequest(header)
            } catch (e: Exception) {
                // dns wrong?
                autoRenewDns
                e.printStackTrace()
                continue
            }
            var response: STDetailResponse? = null
            if (body != null) {
                // catch anything wrong
                try {
                    response = Gson().fromJson(body.string(), STDetailResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (response == null) {
                // response empty? renew dns
                autoRenewDns
                continue
            }
            // A parsed reply without data still falls through to the backup pass.
            val data = response.data
            if (data != null) return data
        }

        return null
    }

    /**
     * Sends the header serialized by toJsonString under the form-urlencoded media type. It sets no
     * Platform header and no async flag.
     */
    fun sendBackupRequest(h: Header): ResponseBody? {
        // backup -> request to the express server
        return syncHttp {
            url = expressPath
            method = "post"
            body = RequestBody.create(mediaType, h.toJsonString())
        }
    }

    /**
     * Sends the header as a query string to store_url, which may have been replaced by the remote
     * settings fetch.
     */
    fun sendRequest(h: Header): ResponseBody? {
        // direct request to the store api
        return syncHttp {
            url = store_url
            method = "post"
            // The body comes from buildQueryString, matching the form-urlencoded media type.
            body = RequestBody.create(mediaType, h.buildQueryString())
            headers = mapOf("Platform" to "android")
            async = true
        }
    }

}
