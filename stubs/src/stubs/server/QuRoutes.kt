// Stands for the Qu API (its two book hosts and its search host) that com.dalnovan.jiaston.AppQu
// reads through QuRequest.
package stubs.server

object QuRoutes {
    private fun book(b: Data.Book) = mapOf("Id" to b.id, "Name" to b.name, "Author" to b.author, "Desc" to b.intro,
        "Img" to "https://imgapi.jiaston.com/BookFiles/BookImages/${b.id}.jpg", "BookStatus" to b.status,
        "CName" to Data.categories.firstOrNull { it.id == b.category }?.name.orEmpty(), "LastChapter" to b.chapters.last().title)

    private fun ok(data: Any?) = json(mapOf("status" to (if (data == null) 0 else 1), "info" to "", "data" to data))

    private fun bookRoutes(host: String) = listOf(
        // /Categories/{category}/{order}/{page}.html: "over" lists the finished books only.
        Route(host, "/Categories/*") { c ->
            val (cid, order, page) = c.path.removeSuffix(".html").split("/").drop(2)
            val list = Data.books.filter { it.category == cid && (order != "over" || it.status == "完結") }
            ok(mapOf("BookList" to Data.page(list, page.toInt(), 10).map { book(it) + ("Score" to 8.0) }))
        },
        Route(host, "/info/*") { c -> ok(Data.book(c.path.removePrefix("/info/").removeSuffix(".html"))?.let(::book)) },
        // /book/{id}/ is the chapter list, /book/{id}/{chapter}.html a chapter's text.
        Route(host, "/book/*") { c ->
            val p = c.path.removeSuffix(".html").split("/").filter { it.isNotEmpty() }
            val b = Data.book(p.getOrNull(1))
            val chapters = b?.chapters?.map { mapOf("id" to it.id, "name" to it.title, "hasContent" to 1) }
            if (p.size == 2) ok(b?.let { mapOf("id" to it.id, "name" to it.name, "list" to listOf(mapOf("name" to "正文", "list" to chapters))) })
            else ok(b?.chapters?.firstOrNull { it.id == p.getOrNull(2) }?.let { mapOf("content" to it.text) })
        },
    )

    val routes = bookRoutes("shuapi.jiaston.com") + bookRoutes("quapp.1122dh.com") + listOf(
        Route("sou.jiaston.com", "/search.aspx") { c ->
            ok(Data.page(EngineRoutes.find(c.params["key"] ?: ""), c.params["page"]?.toInt() ?: 1, 10).map(::book))
        },
    )
}
