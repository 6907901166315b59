/*
 * Splits and joins the id_site keys that stone books store, and reads the stone store's category
 * and ranking lists as id/name pairs.
 */
package unnamed

import com.dalnovan.NSource
import com.dalnovan.stone.Store

/**
 * The key a stone book keeps in Book2.sourceId: its book id, then "_" and the id of the site its
 * chapters come from once one is chosen.
 */
object NovelUtils {
    class Key(val bookId: String, val sourceId: String)

    /** Null for a book without a key. */
    fun parseKey(book: Book2): Key? {
        if (book.sourceId.isBlank()) return null
        /**
         * Splits at the first "_": "123_45" gives bookId 123 and sourceId 45, while "123" with no
         * "_" gives bookId 123 and an empty sourceId.
         */
        return Key(book.sourceId.substringBefore("_"), book.sourceId.substringAfter("_", ""))
    }

    fun combineIds(bookId: String, sourceId: String) = "${bookId}_$sourceId"

    /** The key of a book id alone; null for a blank id. */
    fun normalizeId(id: String): String? = id.trim().takeIf { it.isNotEmpty() }

    fun isEmptyKey(id: String) = id.isBlank()
}

/** The stone store's category and rank tables, as (id, name), read from the store. */
object Catalogs {
    /**
     * Looked up on every access; the cast throws if source 1 is not a Store.
     */
    private val store get() = NSource.getSourceById(1) as Store

    fun categories() = store.getClassList().map { it.id to it.name }

    /**
     * Ranking types are only groups: just their children are listed, and a type with null children
     * adds nothing.
     */
    fun rankings() = store.getRankingTypes().flatMap { it.children.orEmpty() }.map { it.id to it.name }
}
