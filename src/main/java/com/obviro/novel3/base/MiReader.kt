/*
 * Reads a book whose url is not http. Its table of contents comes from a mix-atoc request that is
 * cached under "toc_" plus bookId for 7200, parsed with Gson, and kept as tocChapters, with the
 * titles in chapterTitles. The count, name and url methods each call getChapterNameList first, so
 * the table loads on demand and is reloaded only while no titles are held. getContent prefers a
 * chapter file on disk; otherwise it builds a chapter url, loads it through ChapterStore, screens
 * the result in fetchContent, then transforms it and writes it to disk. handleMessage copies shelf
 * marks into ORMdb.
 */
package com.obviro.novel3.base

import android.content.Context
import android.os.Message
import com.obviro.novel3.bean.BookMixAToc
import com.obviro.novel3.bean.Bookshelf
import com.obviro.novel3.bean.ChapterRead
import com.google.gson.Gson
import org.fennorel.cm.KUtils
import org.fennorel.cm.ORMdb
import org.fennorel.cm.m.Book
import unnamed.ChapterStore
import unnamed.MixApi
import unnamed.PathUtil
import unnamed.ShelfDb
import unnamed.SyncHttp
import unnamed.TextCodec

class MiReader(context: Context) : MXReader(context) {

    var tocChapters: List<BookMixAToc.mixToc.Chapters>? = null
    /**
     * Read from book once, on first use, and reused in every url and file path.
     */
    val bookId by lazy { book.bookId }
    /**
     * When no shelf entry exists, the request uses an empty source and a count of 0.
     */
    val miBook: Bookshelf? by lazy { ShelfDb.instance().findShelf(bookId) }
    var chapterTitles: MutableList<String> = ArrayList()

    override fun getChapterCount(): Int {
        getChapterNameList()
        return chapterTitles.size
    }

    override fun getChapterUrl(index: Int): String? {
        getChapterNameList()
        val chapter = tocChapters?.getOrNull(index) ?: return null
        var pms = bookId
        val sr = miBook?.source
        if (null != sr && sr.length > 2) {
            pms += "@$sr"
        }
        // For bookId "b1", source "abc" and index 4, the url so far is "b1@abc/5". A source of two
        // characters or fewer is left out.
        pms = String.format("%s/%d", pms, index + 1)
        if (null != chapter.link && chapter.link.length > 10) {
            // fetchContent looks for this "/@/" segment to decide whether the loaded text is JSON.
            pms += "/@/" + TextCodec.transform(chapter.link)
        }
        return "${Constant.apiBaseC}$pms?#t=1"
    }

    override fun handleMessage(msg: Message): Int {
        var count = 0
        if (1 == msg.what) {
            // Each mark is saved with position one less than its chapter and pos1 0. The return
            // value is the number of marks saved, or 0 when what is not 1.
            ShelfDb.instance().findMarks(msg.obj as String)?.forEach {
                count += 1
                val book = Book().apply {
                    bookId = it.bookId
                    position = it.chapter - 1
                    pos1 = 0
                }
                ORMdb.instance().saveMark(book, it.title)
            }
        }
        return count
    }

    override fun getName(index: Int): String {
        getChapterNameList()
        val chapter = tocChapters?.getOrNull(index)
        if (null != chapter)
            return chapter.chapterName
        return "暫無章節名稱"
    }

    override fun getChapterNameList(): List<String> {
        // An empty list means a failed or missing load, so the next call tries again.
        if (1 > chapterTitles.size) {
            val url = String.format(
                MixApi.baseUrl + "/mix-atoc/%s?last=0&source=%s&c=%d&view=chapters",
                bookId,
                miBook?.source ?: "",
                miBook?.chaptersCount ?: 0)
            val tocString = KUtils.getCachedOrFetch("toc_$bookId",
                7200L
            ) {
                val res = SyncHttp.request { this.url = url }
                val str = res?.string() ?: ""
                // Responses under 10 characters yield null.
                if (10 > str.length) null else str
            }
            // Parse errors are swallowed, which leaves tocChapters and chapterTitles unchanged.
            try {
                Gson().fromJson(
                    tocString,
                    BookMixAToc::class.java
                )?.mixToc?.let {
                    it.chapters?.run {
                        tocChapters = this
                        forEach {
                            chapterTitles.add(it.chapterName)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return chapterTitles
    }

    override fun getContent(index: Int): String? {
        // Files are numbered from 1. Only a file over 100 bytes counts as cached.
        val tzfile = PathUtil.chapterFile(bookId, index + 1)
        if (tzfile.exists() && tzfile.length() > 100L) {
            return tzfile.readText()
        }
        fetchContent(index)?.run {
            // Results under 10 characters, such as "403", are returned untransformed and not
            // written, so they are fetched again next time.
            if (10 > length) return this
            val text = TextCodec.transformBy(this, 2)
            PathUtil.writeFile(tzfile.absolutePath, text, false)
            return text
        }
        return null
    }

    /**
     * 取得書籍內容
     * */
    fun fetchContent(index: Int): String? {
        val chapterUrl = getChapterUrl(index) ?: return null
        val chapterString = ChapterStore.instance().load(chapterUrl)
        if (chapterString == null || 10 > chapterString.length) return null
        // Here the loaded text is parsed as a ChapterRead, and its body is passed through
        // convertText with traditional set to true.
        if (chapterUrl.contains("/@/http")) {
            val chapterRead =
                Gson().fromJson(chapterString, ChapterRead::class.java)
            val body = chapterRead?.chapter?.body
            if (null != chapterRead && null != body) {
                // Short bodies are checked for phrases; the first two checks look at the title and
                // the third looks at the body. On a match the string "403" is returned instead of
                // the text.
                if (700 > body.length) {
                    if (chapterRead.chapter.title.contains("版本過低")) {
                        return "403"
                    } else if (chapterRead.chapter.title.contains("停止服務")) {
                        return "403"
                    } else if (chapterRead.chapter.body.contains("應用商店")) {
                        return "403"
                    }
                }
                return convertText(body, true)
            } else return null
        }
        // 【请10分钟后再回来】
        if(chapterString.startsWith("【請10分鐘後再回來】")) return null
        // The same phrase screen for plain text, with one more phrase.
        if (700 > chapterString.length) {
            if (chapterString.contains("版本過低")) {
                return "403"
            } else if (chapterString.contains("停止服務")) {
                return "403"
            } else if (chapterString.contains("應用商店")) {
                return "403"
            } else if (chapterString.contains("版權到期")) {
                return "403"
            }
        }
        return chapterString
    }

    override fun getCacheCount(): Int {
        // Counted by PathUtil from bookId, not by novaler as in the parent.
        return PathUtil.cacheCount(bookId)
    }
}
