// Stands for 美書網 (source 8): its API, whose paths after /v3/ and whose bodies are Codec-encoded.
// Its book ids are "urn:" and the shared book's id.
package stubs.server

import com.google.gson.Gson
import unnamed.Codec

object MisuRoutes {
    private const val API = "apv.noveltwo.com"

    private fun encoded(value: Any?) = Reply(200, Codec.encode(value as? String ?: Gson().toJson(value)).toByteArray(), "application/octet-stream")
    private fun book(urn: String) = Data.book(urn.removePrefix("urn:"))
    private val missing = Reply(404, "no book".toByteArray(), "text/plain")

    val routes = listOf(
        // book/<urn> or mix-atoc/<urn>?last=0&..., encoded.
        Route(API, "/v3/*") { c ->
            val path = String(Codec.decode(c.path.removePrefix("/v3/").toByteArray())).substringBefore("?")
            val urn = path.substringAfter("/")
            val b = book(urn) ?: return@Route missing
            when (path.substringBefore("/")) {
                "book" -> encoded(mapOf("_id" to urn, "title" to b.name, "author" to b.author, "longIntro" to b.intro, "chaptersCount" to b.chapters.size))
                "mix-atoc" -> encoded(mapOf("mixToc" to mapOf("book" to urn, "chapters" to b.chapters.map { mapOf("link" to it.id, "title" to it.title) })))
                else -> missing
            }
        },
        // C/<urn>/<link>: a chapter's text.
        Route(API, "/v2/C/*") { c ->
            val (urn, link) = c.path.removePrefix("/v2/C/").split("/", limit = 2) + ""
            book(urn)?.chapters?.firstOrNull { it.id == link }?.let { encoded(it.text) } ?: missing
        },
    )
}
