/*
 * Wraps an HTTP API in the methods a site reader expects. Every public method goes through call,
 * which builds one query from the act, the target site and its own parameters, fetches it with
 * OkHttp, and yields the body or null. Gson turns the replies into the reader's shapes. The site's
 * name is fetched once, kept, and also decides isReady. OkHttp's execute is synchronous, so every
 * method blocks on the network and must run off the main thread.
 */
package unnamed

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.net.URLEncoder
import okhttp3.OkHttpClient
import okhttp3.Request
import org.fennorel.atomic.m.StatusChapter
import org.fennorel.atomic.m.StatusChapterMeta
import org.fennorel.atomic.m.StatusContent
import org.fennorel.cm.m.NetChapter
import org.fennorel.cm.m.NetContent
import org.fennorel.cm.m.NetNovel

/**
 * Reads any web site (target) through the API host's page transcoder (/tc), which turns a site's
 * pages into JSON: its name, a page's book, a listing or search page (SearchNetNovel), a book's
 * chapters and a chapter's text (NetContent). Lists come back as JSON text ("" on failure);
 * chapters and text are written to the files NovProxy names, with a status in reply. retry asks
 * once more after a failed request.
 */
class RemoteApp private constructor(private val target: String, private val retry: Boolean, private val client: OkHttpClient) {
    private val gson = Gson()

    /**
     * The query runs act, then site, then params, each value stringified and URL-encoded: a "list"
     * call with url and p=2 gives act=list&site=…&url=…&p=2.
     */
    private fun call(act: String, vararg params: Pair<String, Any>): String? {
        val q = (listOf("act" to act, "site" to target) + params).joinToString("&") {
            it.first + "=" + URLEncoder.encode("${it.second}", "UTF-8")
        }
        // Runs twice when retry is set and once otherwise; a non-success reply or an exception
        // falls through to the next try.
        for (i in 0..(if (retry) 1 else 0)) {
            try {
                client.newCall(Request.Builder().url("${AppConfig.apiHost}/tc?$q").build()).execute().use {
                    // A success returns at once, and a success with no body returns null like a
                    // failure would.
                    if (it.isSuccessful) return it.body?.string()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /** The chapters go to a data file beside path, and path gets the meta naming it. */
    fun getChapters(url: String, url1: String, url2: String, path: String, flag: Int): String {
        // A null reply and an empty array both give the zero-count status without touching any
        // files.
        val list = call("chapters", "url" to url, "flag" to flag)?.let { gson.fromJson(it, Array<NetChapter>::class.java) }
        if (list.isNullOrEmpty()) return gson.toJson(StatusChapter(0))
        val meta = File(path)
        // The data file is path's name plus ".json" in the same folder, so /a/ch gives /a/ch.json,
        // which the meta written next names.
        File(meta.parentFile, meta.name + ".json").writeText(gson.toJson(list))
        // Written after the data file, so if writing the data throws, no meta is left naming a
        // file that is not there.
        meta.writeText(gson.toJson(StatusChapterMeta(meta.name + ".json")))
        return gson.toJson(StatusChapter(list.size))
    }

    /** The text of the chapter at url, written to path when download is set; formatted keeps its paragraphs as html. */
    fun getContentAndChapters(bookUrl: String, url: String, path: String, download: Boolean, formatted: Boolean, index: Int): String {
        val body = call("content", "url" to url, "fmt" to if (formatted) 1 else 0)
        // No reply and unparsable JSON both give the error status; a parsed reply with empty text
        // gives the unexpected status instead.
        val content = body?.let { runCatching { gson.fromJson(it, NetContent::class.java) }.getOrNull() }
            ?: return gson.toJson(StatusContent(err = true))
        if (content.content.isEmpty()) return gson.toJson(StatusContent(unexpected = true))
        // The whole JSON reply is saved, not just the text, and nothing is written unless download
        // is set.
        if (download) File(path).writeText(body)
        return gson.toJson(StatusContent())
    }

    fun getNovelList(url: String, n: Int) = call("list", "url" to url, "p" to n).orEmpty()

    /**
     * Parse failures give null, so the name and the url read as empty strings.
     */
    private fun novelAt(url: String) = call("novel", "url" to url)?.let { runCatching { gson.fromJson(it, NetNovel::class.java) }.getOrNull() }

    fun getNovelName(url: String) = novelAt(url)?.name.orEmpty()

    fun getNovelUrl(url: String) = novelAt(url)?.url.orEmpty()

    /**
     * Fetched on first use and kept even when empty, so a failed first call leaves isReady false
     * for this object's whole life.
     */
    private val name by lazy { call("site")?.let { runCatching { gson.fromJson(it, Map::class.java)["name"] as? String }.getOrNull() }.orEmpty() }

    fun getSiteName() = name

    fun searchNovelsByAuthorsV2(url: String, name: String) = call("search", "key" to name, "by" to "author").orEmpty()

    /** fuzzy: titles containing name, else titles equal to it. */
    fun searchNovelsByTitleV2(url: String, name: String, fuzzy: Boolean) =
        call("search", "key" to name, "by" to "title", "fuzzy" to if (fuzzy) 1 else 0).orEmpty()

    /** Whether the transcoder knows the site. */
    fun isReady() = name.isNotEmpty()

    companion object {
        fun create(ctx: Context, target: String, retry: Boolean, client: OkHttpClient) = RemoteApp(target, retry, client)
    }
}
