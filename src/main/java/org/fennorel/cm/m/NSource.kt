package org.fennorel.cm.m

/**
 * 小说源
 */
data class NSource(
        val sid: String = "",
        val name: String = "",
        val source: String = "",
        val uptime: Int = 0,
        val chapter: Int = 0,
        val url: String = "",
        val nchapter: String = "",
        var novel: NetNovel? = null
) {
    /** A site's own copy of a book, named by the site. */
    constructor(siteName: String, chapter: Int, url: String, novel: NetNovel?) : this(name = siteName, chapter = chapter, url = url, novel = novel)
}
