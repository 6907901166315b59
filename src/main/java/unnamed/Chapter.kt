/*
 * Holds a table-of-contents entry, a chapter's text and a laid-out page. ChapterText keeps the
 * first non-null of its four alternative text arguments, so a source filling any one of them
 * yields the same content. TextPage reuses that content for a page's raw text and also holds the
 * layout's lines and offsets.
 */
package unnamed

/**
 * An entry of a book's table of contents. idx is its place in the list as the source numbers it;
 * sort is its index for the reader; data keeps the source's own chapter object.
 */
class Chapter(
    var id: String? = null,
    var idx: Int = 0,
    name: String? = null,
    var url: String = "",
    var vip: Boolean = false,
    var sort: Int = 0,
    var data: Any? = null,
) {
    var name: String = name ?: ""
}

typealias Chapter2 = Chapter

/**
 * The text of a chapter as ISource.text gives it. The sources write it as content, html, brief
 * or text; all are the one content.
 */
open class ChapterText(
    content: String? = null,
    html: String? = null,
    brief: String? = null,
    text: String? = null,
) {
    /**
     * With content null and html "<p>x</p>", the result is "<p>x</p>"; with all four null, it is
     * "".
     */
    val content: String = content ?: html ?: brief ?: text ?: ""
}

typealias TextContent = ChapterText
typealias Content2 = ChapterText

/**
 * One laid-out page of chapter text: its lines and title lines and its byte range in the chapter.
 * A source may hand a whole chapter as a single page (rawText).
 */
class TextPage(rawText: String = "") : ChapterText(content = rawText) {
    /**
     * These are plain JVM fields with no generated accessors, so the setX methods below give Java
     * callers setter-style access.
     */
    @JvmField var bookId = 0
    @JvmField var index = 0
    @JvmField var startOffset = 0
    @JvmField var endOffset = 0
    @JvmField var extraSpace = 0
    @JvmField var titleLineHeight = 0
    @JvmField var lines: MutableList<String> = ArrayList()
    @JvmField var titleLines: MutableList<String> = ArrayList()

    fun setBookId(v: Int) { bookId = v }
    fun setIndex(v: Int) { index = v }
    fun setStartOffset(v: Int) { startOffset = v }
    fun setEndOffset(v: Int) { endOffset = v }
    fun setExtraSpace(v: Int) { extraSpace = v }
    fun setTitleLineHeight(v: Int) { titleLineHeight = v }
    fun setLines(v: MutableList<String>) { lines = v }
    fun setTitleLines(v: MutableList<String>) { titleLines = v }
}
