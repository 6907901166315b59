/*
 * Data classes describing response payloads: book lists, search results, book details, chapter
 * sources, chapter catalogues, reading rules and rankings, most wrapped with a code and msg. The
 * classes are declared directly inside ZhaiData, so they are referenced as ZhaiData.BLDBooks and
 * so on. Only BLDBooks has behaviour: after construction, init must be called to settle its title,
 * author and bookId and to build resid, which otherwise stays empty.
 */
package org.fennorel.atomic.m

class ZhaiData {
    data class BookListDetail(val data: BookListSim)     // 书单详情
        data class BookListSim(val list: List<BLDBooks>)
            /**
             * Every parameter has a default except isShowBookCircle, which each constructor call
             * must supply. The four var fields are the ones init rewrites, and because they are
             * constructor properties, init also changes equals and hashCode.
             */
            data class BLDBooks(var resid: String = "",
                                val bid: String ="",
                                var bookAuthor: String = "",
                                val bookCategory: String ="",
                                var bookTitle: String ="",
                                val editorComment: String ="",
                                val id: Int = 0,
                                val isConcern: Boolean = false,
                                val isCopyright: Boolean = false,
                                val isJoin: Boolean = false,
                                val novelId: Int = 0,
                                val novelType: Int = 0,
                                val platformCover: String = "",
                                val platformId: Int = 0,
                                val platformIntroduce: String = "",
                                val platformType: String ="",
                                val score: Int = 0,
                                val secret: String = "",
                                val source: String ="",
                                val wordNum: Int = 0,
                                val yxAccid: String ="",
                                var bookId: Int = 0,
                                val penName: String = "",
                                val platformName: String ="",
                                val accid: String ="",
                                val chapterCount: Int = 0,
                                val hidden: Boolean = false,
                                val isEnter: Boolean = false,
                                val isInTeam: Boolean = false,
                                val isShowBookCircle: Boolean,
                                val memberCount: Int = 0,
                                val status: Int = 0,
                                val teamId: Int = 0,
                                val typeText: String = "",
                                val wordCount: Int = 0){
                // Prefers the platform's title and pen name, falls back to novelId and rebuilds resid
                fun init() {
                    // A name of length 0 or 1 is ignored, so the existing bookTitle is kept.
                    if (this.platformName.length > 1)this.bookTitle = this.platformName
                    if (this.penName.length > 1) this.bookAuthor = this.penName
                    // Falls back only when bookId is zero or negative and novelId is positive; for
                    // example, bookId 0 and novelId 512 give bookId 512.
                    if (1 > this.bookId && this.novelId > 0 ) this.bookId = this.novelId
                    // Built after the fallback, so bookId 512 with platformId 3 gives "512-3".
                    // Calling init again yields the same values.
                    this.resid = "${this.bookId}-${this.platformId}"
                }

            }

    /**
     * Reuses BookListSim, so search hits have the same BLDBooks shape as book-list entries.
     */
    data class Search(val data : BookListSim,val code : Int, val msg: String)     // 搜索结果
    data class BDetail(val data: BLDBooks, val code: Int, val msg: String)     // 书籍详情

    data class BSource(val data: BSData, val code: Int, val msg: String)
        /**
         * mySource is typed Any, so callers must cast it before use.
         */
        data class BSData(val author_name: String, val book_name: String, val mySource: Any, val sources: List<BVSource>)
        data class BVSource(val catalog_url: String, val chapters: List<BSChapter>, val first_chapter_url: String, val source: String)

    /**
     * Although it is listed apart, BVSource.chapters holds this type.
     */
    data class BSChapter(val chapter_title: String, val chapter_url: String, val updated_time: String)

    /**
     * Catalogue nesting runs from data to volumes, then to chapters, then to urls, where each
     * chapter may carry several source URLs with a VIP flag.
     */
    data class RLChapter(val data: RLData, val code: Int, val msg: String)
        data class RLData(val chapter_index_id: Int,val novelId: String, val volumes: List<Volume>)
            data class Volume(val chapters: List<Chapter>, val title: String, val volume_id: Int)
                data class Chapter(val chapter_id: Int,val title: String, val urls: List<Url>)
                    data class Url(val isvip: Boolean,val source: String,val url: String)

    data class RRules(val LianzaiReaderSettings  : List<RuleSetting>)
    /**
     * illegalWords is the only nullable field here, so readers of a rule must handle null.
     */
    data class RuleSetting(val cName: String,val charset: String,val illegalWords : List<String> ?,val regContent: String,val regTitle: String,val source: String)

    data class Rank(val data: List<RankData> ,val code: Int,val msg: String)
        /**
         * updateType is typed Any, so its shape is not fixed here.
         */
        data class RankData(val booklistId: Int,val name: String, val updateType : Any)

    /**
     * Each NVChapter is one source's copy of a book with its own chapter list; NVChp repeats the
     * fields of BSChapter but is a separate type.
     */
    data class NVSource(val data: List<NVChapter>,val code: Int, val msg: String)
        data class NVChapter(val author_name: String,val book_id : Int,val book_name: String,val catalog_url: String
                                ,val chapters: List<NVChp>,val first_chapter_url: String,val platform_introduce: String,val source: String
        )
        data class NVChp(val chapter_title: String, val chapter_url: String,val updated_time: String)
}
