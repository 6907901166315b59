/*
 * Points at the table-of-contents API, fetches chapter text synchronously, and converts links and
 * chapter HTML for that API.
 */
package unnamed

import java.net.URLEncoder

/** The mix API: books' tables of contents (mix-atoc). */
object MixApi {
    var baseUrl = "http://apv.readerhub.example/v3"
}

/** Chapter text by its URL, fetched on the calling thread; null when the request fails. */
class ChapterStore private constructor() {
    fun load(url: String): String? = SyncHttp.request { this.url = url }?.string()

    companion object {
        private val store = ChapterStore()

        @JvmStatic
        fun instance() = store
    }
}

/**
 * The mix API's codec: a chapter link travels percent-encoded in the chapter URL's path
 * (transform); chapter text comes as HTML lines, which mode 2 turns into plain lines (other modes
 * leave text as it is).
 */
object TextCodec {
    /**
     * URLEncoder turns "a b/c" into "a+b%2Fc", and the replace makes it "a%20b%2Fc". A literal "+"
     * has already become "%2B", so only spaces are rewritten.
     */
    fun transform(link: String): String = URLEncoder.encode(link, "UTF-8").replace("+", "%20")

    /**
     * &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
     */
    fun transformBy(text: String, mode: Int): String = if (mode != 2) text else
        text.replace(Regex("<br\\s*/?>|</p>", RegexOption.IGNORE_CASE), "\n").replace(Regex("<[^>]+>"), "")
            .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")
}
