/*
 * Builds request URLs for a remote book catalogue: filter conditions, category lists, chapter
 * lists, recommendation cards, rankings and search. Most builders put their endpoint parameters
 * into buildUrl. buildUrl lays them over the fixed client parameters from commonParams, then calls
 * buildSignedQuery to sort, URL-encode and MD5-sign the merged set. The chapter-list builder uses
 * a different host and takes the shorter signUrl path instead. The only shared state is the two
 * constants and the lazily made baidu_refresh value, so the builders can be called in any order.
 */
package com.dalnovan.zh

import java.net.URLEncoder
import java.util.HashMap
import java.util.UUID

import unnamed.md5

object Xmks {

    private const val APP_ID = "YOUR_APP_ID"
    private const val APP_KEY = "YOUR_SIGN_KEY"
    /**
     * Computed on first use as the lowercase MD5 of a random UUID plus the current time, then
     * reused, so every URL built in one process sends the same p3 value.
     */
    val baidu_refresh: String by lazy { md5(UUID.randomUUID().toString() + System.currentTimeMillis()).lowercase() }

    // ---------- 筛选条件获取 ----------
    fun buildConditionListUrl(type: String): String {
        val params = HashMap<String, String>()
        // Type "1" maps to columntype 99; any other value, including null-like strings, maps to
        // 98.
        params["columntype"] = if ("1" == type) "99" else "98"
        return buildUrl(" https://anduril.xmkanshu.com/category/conditionlist", params, false)
    }

    // ---------- 分类列表 ----------
    fun buildBookListUrl(themeId: String, pageId: Int, filter: MutableMap<String, String>): String {
        // Writes straight into the caller's map, so pageid, pagesize and columntype stay in it
        // after the call and override any earlier values under those keys.
        filter["pageid"] = pageId.toString()
        filter["pagesize"] = "20"
        filter["columntype"] = if ("1" == themeId) "99" else "98"
        return buildUrl(" https://anduril.xmkanshu.com/category/getbooklist", filter, false)
    }

    // ---------- 章节列表 ----------
    fun buildChapterListUrl(offset: Int, bookId: String): String {
        // Values go into the query unencoded, so a bookId with reserved characters changes the
        // string that signUrl hashes.
        val encodeUrl = String.format(
            "http://lakeshire.platform.zongheng.com/v1/91book/get_book_chapter_list?appid=%s&bookid=%s&page=%d&pagesize=%d",
            APP_ID, bookId, offset, 400
        )
        return signUrl(encodeUrl)
    }

    // ---------- 推荐卡片 ----------
    fun buildCardUrl(offset: Int): String {
        val params = HashMap<String, String>()
        // Turns a 1-based page into an item offset at 20 per page: offset 1 gives 0, offset 3
        // gives 40.
        params["pageindex"] = ((offset - 1) * 20).toString()
        params["pageid"] = "90jingxuan"
        return buildUrl(" https://anduril.xmkanshu.com/v4/page/card", params, false)
    }

    // ---------- 排行 ----------
    fun buildRankDataUrl(pageId: Int, ctype: String, rtype: String): String {
        val params = mutableMapOf(
            "page_id" to pageId.toString(),
            "page_size" to "50",
            "date_type" to "week",
            "column_type" to ctype,
            "rank_type" to rtype
        )
        return buildUrl(" https://anduril.xmkanshu.com/v1/rank/get_rank_data", params, false)
    }

    fun buildRankCategoryUrl(type: String): String {
        val params = HashMap<String, String>()
        params["columntype"] = if ("1" == type) "99" else "98"
        return buildUrl(" https://anduril.xmkanshu.com/v1/rank/get_rank_category", params, false)
    }

    // ---------- 搜索 ----------
    fun buildSearchUrl(page: Int, name: String): String {
        val params = mutableMapOf(
            "keyword" to name,
            "page_number" to page.toString(),
            "is_vip_free" to "0",
            "page_size" to "20",
            "sub_type" to "1"
        )
        return buildUrl(" https://anduril.xmkanshu.com/v4/search/get_result", params, false)
    }

    // ================= 签名工具 =================

    fun signUrl(url: String): String {
        // Hashes everything after the first "?" plus APP_KEY, in the order written, with no
        // sorting or encoding; a URL without "?" hashes the whole URL.
        val query = url.substring(url.indexOf("?") + 1)
        val md5 = md5(query + APP_KEY)
        return url + "&sign=" + md5
    }

    fun buildSignedQuery(params: Map<String, String>?): String? {
        if (params == null || params.isEmpty()) return null
        val signBuffer = StringBuilder()      // 未编码拼接，用于 MD5 签名
        val urlEncodedBuffer = StringBuilder() // 编码拼接，最终返回
        // toSortedMap orders keys by natural String order, so the signature does not depend on
        // HashMap iteration order; "p10" sorts before "p2".
        for ((key, value) in params.toSortedMap()) {
            // Empty values and any existing sign entry are left out of both the signed string and
            // the returned query, so both describe the same pairs.
            if (value.isNullOrEmpty() || "sign" == key) continue
            signBuffer.append(key).append("=").append(value).append("&")
            try {
                urlEncodedBuffer.append(key).append("=")
                    .append(URLEncoder.encode(value, "utf-8"))
                    .append("&")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // 去掉末尾 "&"（如果有的话）
        if (signBuffer.isNotEmpty()) signBuffer.deleteCharAt(signBuffer.length - 1)
        // The key is appended with no separator after the last value. For {b=2, a=x y} the hashed
        // text is "a=x y&b=2" followed by the key, and the query is "a=x+y&b=2&sign=…".
        signBuffer.append(APP_KEY)
        val sign = md5(signBuffer.toString()).lowercase()
        // The encoded buffer keeps its trailing "&", so sign joins it as the last pair; if every
        // value was skipped, the query is just "sign=…".
        urlEncodedBuffer.append("sign=").append(sign)
        return urlEncodedBuffer.toString()
    }

    fun commonParams(system: Boolean): MutableMap<String, String> {
        val p = HashMap<String, String>()
        p["appid"] = APP_ID
        p["p1"] = "store"
        p["p2"] = "PandaBookAndroid5952"
        p["p3"] = baidu_refresh
        p["p4"] = "blueline"
        p["p5"] = "Google"
        p["p6"] = "Pixel+3"
        p["p7"] = "android"
        p["p8"] = "29"
        p["p9"] = "wlan"
        p["p10"] = "9.2.1.05"
        p["p11"] = "1080"
        p["p12"] = "2160"
        p["p14"] = "92105"
        p["p15"] = APP_ID
        // Empty, so buildSignedQuery drops p17 and it never appears in the URL.
        p["p17"] = ""
        p["p18"] = "PandaBookAndroid5952"
        p["p19"] = "0"
        return p
    }


    fun buildUrl(api: String, params: Map<String, String>?, system: Boolean): String {
        val common = commonParams(system)
        // Caller values replace common values that share a key, and the result is what gets
        // signed.
        if (params != null) common.putAll(params)
        val query = buildSignedQuery(common)
        // Any query already present in api is thrown away and replaced by the signed one, so only
        // parameters passed in params survive.
        return if (api.indexOf("?") == -1) {
            api + "?" + query
        } else {
            api.substring(0, api.indexOf("?")) + "?" + query
        }
    }
}
