// Stands for io.legado.app.data.entities (another app's packages, not served): the rule source,
// the book and the chapter, with only the members this app calls.
package io.legado.app.data.entities

import com.google.gson.Gson
import io.legado.app.data.entities.rule.BookInfoRule
import io.legado.app.data.entities.rule.BookListRule
import io.legado.app.data.entities.rule.ContentRule
import io.legado.app.data.entities.rule.TocRule

/** A site described by rules (see AnalyzeRule): where to search and explore, and how to read its pages. */
class BookSource {
    var bookSourceUrl = ""
    var bookSourceName = ""
    var bookSourceGroup: String? = null
    var customOrder = 0
    var enabled = true
    /** A JSON array of ExploreKind: headers (flex basis 1) and the lists under them. */
    var exploreUrl: String? = null
    /** Relative to bookSourceUrl; {{key}} and {{page}} are filled in. */
    var searchUrl: String? = null
    var ruleExplore: BookListRule? = null
    var ruleSearch: BookListRule? = null
    var ruleBookInfo: BookInfoRule? = null
    var ruleToc: TocRule? = null
    var ruleContent: ContentRule? = null

    val sourceName get() = bookSourceName

    /** Groups are written comma-separated. */
    fun hasGroup(group: String) = bookSourceGroup?.split(',')?.any { it.trim() == group } == true

    companion object {
        fun fromJsonArray(json: String): Result<List<BookSource>> = runCatching {
            Gson().fromJson(json, Array<BookSource>::class.java).toList()
        }
    }
}

/** A book of a rule source, found (a search or explore result) or read in full. origin is its source's url. */
class Book(
    var bookUrl: String = "",
    var tocUrl: String = "",
    var origin: String = "",
    var originName: String = "",
    var name: String = "",
    var author: String = "",
    var kind: String? = null,
    var coverUrl: String? = null,
    var intro: String? = null,
    var latestChapterTitle: String? = null,
)

/** A search or explore result is a book not yet read in full. */
typealias SearchBook = Book

class BookChapter(var url: String = "", var title: String = "", var index: Int = 0)
