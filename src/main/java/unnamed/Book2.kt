/*
 * Carries one book from a source to the screens as a mutable record whose fields all default to
 * empty or zero, so a caller sets only what it knows. The secondary constructor maps its own
 * parameter names onto these fields.
 */
package unnamed

/**
 * A book as the sources (com.dalnovan) hand it to the screens. source is the NSource id of the
 * site it came from; sourceId names the book within that site. update and uptime are the newest
 * chapter and its time under the names the screens read.
 */
data class Book2(
    var id: String = "",
    var name: String = "",
    var intro: String = "",
    var cover: String = "",
    var author: String = "",
    var url: String = "",
    var source: Long = 0,
    var sourceId: String = "",
    var resid: String = "",
    var tags: String = "",
    var updateTime: Int = 0,
    var chapterCount: Int = 0,
    var newestChapter: String = "",
    var sourceBookId: String = "",
    var sourceName: String = "",
    var site: String = "",
    var words: String = "",
    var status: Int = 0,
    var data: Any? = null,
) {
    /** The form AppMidu builds: sid, uri and flags are the sourceId, url and source. */
    constructor(id: String, name: String, intro: String, cover: String = "", sid: String?,
                author: String = "", uri: String, flags: Long) :
            this(id = id, name = name, intro = intro, cover = cover, sourceId = sid ?: "",
                author = author, url = uri, source = flags)

    /**
     * This has no field of its own: it reads and writes newestChapter, so it stays out of the data
     * class's equals, hashCode and copy.
     */
    var update: String
        get() = newestChapter
        set(v) { newestChapter = v }

    var uptime: Int
        get() = updateTime
        set(v) { updateTime = v }
}
