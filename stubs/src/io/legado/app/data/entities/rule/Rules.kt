// Stands for io.legado.app.data.entities.rule (another app's packages, not served): the rules of a
// BookSource, each a rule of AnalyzeRule's language.
package io.legado.app.data.entities.rule

/** The rules of a list of books (explore or search): bookList picks the items, the rest read each item. */
class BookListRule(
    var bookList: String? = null,
    var name: String? = null,
    var author: String? = null,
    var intro: String? = null,
    var kind: String? = null,
    var lastChapter: String? = null,
    var coverUrl: String? = null,
    var bookUrl: String? = null,
)

/** The rules of a book's page; without tocUrl the contents are read from the book's url. */
class BookInfoRule(
    var name: String? = null,
    var author: String? = null,
    var intro: String? = null,
    var kind: String? = null,
    var lastChapter: String? = null,
    var coverUrl: String? = null,
    var tocUrl: String? = null,
)

/** preUpdateJs is JavaScript run on the book before its contents are read. */
class TocRule(
    var preUpdateJs: String? = null,
    var chapterList: String? = null,
    var chapterName: String? = null,
    var chapterUrl: String? = null,
)

/** A chapter may run over several pages, each linking the next by nextContentUrl. */
class ContentRule(var content: String? = null, var nextContentUrl: String? = null)

/** An entry of a source's explore list: a header when its style's flex basis is 1, else a list of books at url. */
class ExploreKind(var title: String = "", var url: String? = null, var style: Style? = null) {
    class Style(var layout_flexBasisPercent: Float = -1f)
}
