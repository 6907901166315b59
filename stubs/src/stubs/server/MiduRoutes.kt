// Stands for the midu API (api.midukanshu.com) that com.dalnovan.midu.Munov posts its forms to.
package stubs.server

object MiduRoutes {
    private const val HOST = "api.midukanshu.com"

    private fun item(b: Data.Book) = mapOf("book_id" to b.id, "title" to b.name, "author" to b.author, "description" to b.intro,
        "cover" to "https://img.midukanshu.com/cover/${b.id}.jpg", "source" to "midu")

    /** The form's page (counted from 0) of the books, 10 a page. */
    private fun books(list: List<Data.Book>, c: Call) =
        json(mapOf("code" to 0, "data" to Data.page(list, (c.params["page"]?.toInt() ?: 0) + 1, 10).map(::item)))

    val routes = listOf(
        Route(HOST, "/fiction/search/rank") { c ->
            books(Data.ranks.firstOrNull { "r_${it.id}" == c.params["second_rank_id"] }?.books.orEmpty().mapNotNull(Data::book), c)
        },
        Route(HOST, "/fiction/search/channel") { c ->
            val status = mapOf("1" to "連載", "2" to "完結")[c.params["status"]]
            books(Data.books.filter { it.category == c.params["second_channel"] && (status == null || it.status == status) }, c)
        },
        Route(HOST, "/resource/book/index") { c ->
            val ch = Data.book(c.params["bookId"])?.chapters?.firstOrNull { it.id == c.params["chapterId"] }
            json(mapOf("code" to (if (ch == null) 1 else 0), "data" to ch?.let { mapOf("content" to it.text) }))
        },
    )
}
