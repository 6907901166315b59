/*
 * Both post helpers build a POST and hand it to sendWithFallback. postEncrypted sends the header's
 * query string as a form body, with a Platform header, to storeUrl; postPlain sends its JSON to
 * expressUrl. Every setting is read and written through a SYSPrefReader under its st_* key, and
 * loadRemoteConfig overwrites those settings from the express server's env reply. onRequestFailed
 * runs loadRemoteConfig and is open for subclasses to change.
 */
package com.dalnovan.stone

import com.dalnovan.Parser
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.fennorel.atomic.m.STInstallResponse
import org.fennorel.cm.SYSPrefReader

/** The store's request: its params, encrypted for the store API or sent plain to the express server. */
typealias Header = org.fennorel.atomic.Header

/**
 * The stone store's transport. Requests go to the store API as the encrypted form
 * ([postEncrypted]) or to the express server as plain JSON ([postPlain]); hosts and paths are the
 * "system" settings st_*, which [loadRemoteConfig] renews from the express server.
 */
abstract class NetParser : Parser() {
    // mainUrl is read by the defaults below, so it stays first.
    var mainUrl: String by SYSPrefReader("st_main2", "https://app.stoneread.com")
    /**
     * A default built from mainUrl is fixed when the object is constructed, so a later change of
     * mainUrl does not move it.
     */
    var storeUrl: String by SYSPrefReader("st_url2", "$mainUrl/api/apiClient/index/")
    var imageDomain: String by SYSPrefReader("st_idm", ".ndysteel.cn")
    var downloadHost: String by SYSPrefReader("st_url1", "http://read-novel-chapter.ndysteel.cn")
    var downloadPath: String by SYSPrefReader("st_url3", "saveNovelTxt/book_")
    var downloadChapter: String by SYSPrefReader("st_chp1", "$mainUrl/bookapi/getchapter?bid=%s&id=%s&nospace=1")
    /**
     * This is a getter, so unlike the stored settings it follows mainUrl at once.
     */
    val expressUrl: String get() = "$mainUrl/express/sto"

    fun postEncrypted(header: Header): String? =
        post(storeUrl, header.buildQueryString(), "application/x-www-form-urlencoded; charset=utf-8", true)

    fun postPlain(header: Header): String? = post(expressUrl, header.toJsonString(), "application/json; charset=utf-8", false)

    private fun post(url: String, body: String, type: String, platform: Boolean): String? {
        val builder = Request.Builder().url(url).post(body.toRequestBody(type.toMediaType()))
        // Only store-API calls through postEncrypted carry the Platform header.
        if (platform) builder.addHeader("Platform", "android")
        return sendWithFallback(builder.build())
    }

    /** A failed request renews the settings, so the next one may reach the store elsewhere. */
    open fun onRequestFailed() = loadRemoteConfig()

    /** Takes the express server's settings; unknown names are skipped, and a failed fetch keeps the old ones. */
    fun loadRemoteConfig() {
        // runCatching covers both the fetch and the parse, so any failure leaves env null and
        // every setting as it was.
        val env = runCatching { Gson().fromJson(httpSend("$expressUrl/env"), STInstallResponse::class.java) }.getOrNull()
        env?.data?.forEach {
            // A "url" entry changes mainUrl, and with it expressUrl. storeUrl and downloadChapter
            // keep their values unless the reply names them too.
            when (it.param_name) {
                "st_chp1" -> downloadChapter = it.param_value
                "st_url1" -> downloadHost = it.param_value
                "st_url2" -> storeUrl = it.param_value
                "st_url3" -> downloadPath = it.param_value
                "st_idm" -> imageDomain = it.param_value
                "url" -> mainUrl = it.param_value
            }
        }
    }
}
