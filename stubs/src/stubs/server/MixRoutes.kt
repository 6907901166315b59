// Stands for the mix API the reader's MiReader reads: tables of contents (mix-atoc) and chapter
// text (the C/ chapter host, plain, or chapter JSON when the URL carries the chapter's link), from
// Data's books.
package stubs.server

object MixRoutes {
    private const val API = "apv.readerhub.example"

    /** Chapter text as the mix API sends it: HTML lines (TextCodec mode 2 reads them). */
    private fun html(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br/>")

    val routes = listOf(
        Route(API, "/v3/mix-atoc/*") { c ->
            val book = Data.book(c.path.substringAfterLast("/")) ?: return@Route Reply(404, ByteArray(0))
            json(mapOf("mixToc" to mapOf("chapters" to book.chapters.map {
                mapOf("chapterName" to it.title, "link" to "http://m.novel.example/${book.id}/${it.id}.html")
            })))
        },
        // C/{bookId}[@{source}]/{n}[/@/{link}] (the link arrives decoded in the path).
        Route("api.example", "/v2/C/*") { c ->
            val rest = c.path.removePrefix("/v2/C/")
            val head = rest.substringBefore("/@/").split("/")
            val chapter = Data.book(head[0].substringBefore("@"))?.chapters?.getOrNull(head[1].toInt() - 1)
                ?: return@Route Reply(404, ByteArray(0))
            if (rest.substringAfter("/@/", "").startsWith("http"))
                json(mapOf("chapter" to mapOf("title" to chapter.title, "body" to html(chapter.text))))
            else Reply(200, html(chapter.text).toByteArray(), "text/plain; charset=utf-8")
        },
    )
}
