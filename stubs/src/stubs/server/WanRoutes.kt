// Stands for the wnr book site (book.pjxhmy.com, search at s.pjxhmy.com) that com.dalnovan.wnr reads.
package stubs.server

object WanRoutes {
    private const val HOST = "book.pjxhmy.com"

    private fun book(b: Data.Book) = mapOf("id" to b.id, "name" to b.name, "author" to b.author, "intro" to b.intro,
        "cover" to "https://img.pjxhmy.com/${b.id}.jpg", "lastChapter" to b.chapters.last().title,
        "category" to Data.categories.firstOrNull { it.id == b.category }?.name.orEmpty())

    /** The book of a page path ending in /{id}.html. */
    private fun bookOf(c: Call) = Data.book(c.path.substringAfterLast("/").removeSuffix(".html"))

    private val statuses get() = Data.books.map { it.status }.distinct()

    val routes = listOf(
        // Both themes filter by category and by status, each group's children carrying the theme as pid.
        Route(HOST, "/classify/v2/filters.html") {
            json(mapOf("data" to listOf("1", "2").associateWith { pid -> listOf(
                mapOf("title" to "分類", "children" to Data.categories.map { mapOf("id" to it.id, "title" to it.name, "pid" to pid) }),
                mapOf("title" to "狀態", "children" to statuses.mapIndexed { i, s -> mapOf("id" to "${i + 1}", "title" to s, "pid" to pid) }))
            }))
        },
        // /classify/v2/all/1/{pid}/{category}/{status}/1.html; -1 (or a missing segment) is any.
        Route(HOST, "/classify/v2/all/*") { c ->
            val ids = c.path.split("/").drop(6).dropLast(1)
            val status = ids.getOrNull(1)?.toIntOrNull()?.let { statuses.getOrNull(it - 1) }
            val list = Data.books.filter { b -> ids.getOrNull(0).let { it == null || it == "-1" || it == b.category } && (status == null || b.status == status) }
            json(mapOf("data" to mapOf("lists" to list.map(::book))))
        },
        Route(HOST, "/details/*") { c ->
            json(mapOf("data" to bookOf(c)?.let { b -> book(b) +
                mapOf("same" to Data.books.filter { it.category == b.category && it != b }.map(::book),
                    "authorBooks" to Data.books.filter { it.author == b.author && it != b }.map(::book)) }))
        },
        Route(HOST, "/base/*") { c -> json(mapOf("data" to bookOf(c)?.let(::book))) },
        Route(HOST, "/source/*") { c ->
            json(mapOf("data" to bookOf(c)?.let { b -> Data.sites.map {
                mapOf("name" to it.name, "url" to "https://${it.host}/book/${b.id}/", "lastChapter" to b.chapters.last().title) } }))
        },
        Route("s.pjxhmy.com", "/v3/1/lists.api") { c -> json(mapOf("data" to EngineRoutes.find(c.params["keyword"] ?: "").map(::book))) },
    )
}
