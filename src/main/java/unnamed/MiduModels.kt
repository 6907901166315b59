/*
 * Holds the reply shapes of a book API. Gson fills the private fields by their JSON key names, and
 * the accessors expose them under the names callers use.
 */
package unnamed

import org.fennorel.atomic.m.MUData

/** The JSON of the midu API (com.dalnovan.midu.Munov), read by Gson, under the names AppMidu calls. */
object MiduModels {
    /** A book of a search or rank reply; sid is the site the book comes from. */
    class BookItem(
        private val book_id: String = "",
        private val title: String = "",
        private val description: String? = null,
        private val cover: String? = null,
        private val source: String? = null,
        private val author: String? = null,
    ) {
        fun id() = book_id
        fun title() = title
        fun subtitle() = description
        fun cover() = cover
        fun sid() = source
        fun author() = author
    }

    class SearchResponse(private val data: List<BookItem>? = null) {
        fun items() = data

        companion object {
            /** The rank lists as (id, label): 0x1N boy, 0x2N girl, N the rank (see AppMidu.books). */
            fun boyThemes() = MUData.ranks.filterKeys { it shr 4 == 1 }.toList()
            fun girlThemes() = MUData.ranks.filterKeys { it shr 4 == 2 }.toList()
        }
    }

    /** The reply of /resource/book/index: the chapter's text. */
    class ChapterIndex(private val data: Content? = null) {
        class Content(val content: String? = null)

        /**
         * Null when the reply has no data or no content.
         */
        fun chapters() = data?.content
    }
}
