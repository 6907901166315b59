/*
 * Reads a remote book through a Novaler built lazily from the book title and url. The chapter list
 * is fetched once, on first access, and then backs every lookup of count, name, url and content by
 * index. createReader picks a reader class from the fields of the given book. downloadAll fetches
 * chapters one by one on a background thread through getContent and reports progress on the UI
 * thread; it stops when the shared companion flag or this instance's available flag is cleared.
 * Set book and url before touching any lazy property, because netNovel reads them only once.
 */
package com.obviro.novel3.base

import android.content.Context
import android.os.Message
import androidx.fragment.app.FragmentManager
import org.fennorel.atomic.Novaler
import org.fennorel.cm.m.Book
import org.fennorel.cm.m.NetChapter
import org.fennorel.cm.m.NetNovel
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import unnamed.BookNavigator
import unnamed.BookReader
import unnamed.BookSources

/**
 * 远程阅读器
 */
open class MXReader(val context: Context) : BookReader {

    /**
     * Renaming the generated setter frees the JVM name setBook for the explicit function below;
     * without it the two would clash in signature.
     */
    @set:JvmName("assignBook")
    lateinit var book: Book
    var available = true
    @set:JvmName("assignUrl")
    var url = "http://www.qiuxiaoshuo.com/read/37801.html"

    /** The setter forms Kotlin callers name. */
    fun setBook(b: Book) { book = b }
    fun setUrl(u: String) { url = u }

    /** This reader, set to read book at its url. */
    fun withBook(b: Book): MXReader = apply { book = b; url = b.url }

    fun fetchChapterCount() = getChapterCount()
    /**
     * Captured on first use, so later changes to book or url do not reach netNovel, novaler or
     * chapters.
     */
    val netNovel by lazy { NetNovel(name = book.title, url = url) }
    val novaler by lazy { Novaler(context, netNovel) }
    /**
     * Fetched once from offset 0; if it yields null, the count is 0 and every index lookup falls
     * back.
     */
    val chapters: List<NetChapter>? by lazy { novaler.getChapterList(url, 0) }
    val chapterNames: List<String> by lazy {
        ArrayList<String>().apply {
            chapters?.forEach {
                add(it.name)
            }
        }
    }

    override fun createReader(book: Book): BookReader =
        if (book.ext2 == 888)
            ExpReader(context, BookSources.sourceOf(book))
        else if (book.url.startsWith("http")) {
            MXReader(context).apply {
                if (book.url.contains("xid:")) {
                    book.bookId = book.url.split("xid:")[1]
                }
                this.book = book
                this.url = book.url
            }
        } else MiReader(context).apply {
            this.book = book
            this.url = book.url
        }

    /**
     * Returns null if the list, the index or the chapter url is missing.
     */
    override fun getContent(index: Int): String? {
        val chapters = chapters ?: return null
        val chapter = chapters.getOrNull(index) ?: return null
        val curl = chapter.url ?: return null
        return novaler.getContent(curl)?.content
    }

    fun downloadAll(step: Int, fn: (Int) -> Unit) {
        // Clears any earlier stop request; the flag is shared by all readers.
        downloadEnabled = true
        doAsync {
            var posv = 0
            var last: Int = getChapterCount()
            if (1 > last) return@doAsync
            run {
                val exts = book.exts4
                // exts4 of the form "@start@count" narrows the range: "@4@9" gives posv 5 and lim
                // 15, and last is capped at 15.
                if (null != exts && exts.length > 3 && exts[0] == '@') {
                    val items = exts.split("@")
                    posv = items[1].toInt() + 1
                    val lim = posv + items[2].toInt() + 1
                    if (last > lim) last = lim
                }
            }
            val lastIndex = last - 1
            var nullCount = 0
            var txtCount: Int
            while (true) {
                if (last < posv) {
                    // The range ended on chapters that failed.
                    uiThread { fn(100) }
                    return@doAsync
                }

                // Eleven null chapters in a row abort with -1; a successful fetch resets the
                // counter.
                if (nullCount > 10) {
                    uiThread {
                        // 下载出错
                        fn(-1)
                    }
                    return@doAsync
                }

                val body = getContent(posv)
                posv += 1
                txtCount = posv
                if (null == body) {
                    nullCount += 1
                    continue
                }
                nullCount = 0
                // posv has already been advanced, so this fires after fetching the chapter at
                // index last - 1.
                if (txtCount > lastIndex || !downloadEnabled || !available) {
                    uiThread {
                        // 下載結束
                        fn(100)
                    }
                    return@doAsync
                }

                // With step 5 and last 20, progress is reported at posv 10 as 50.
                if (posv % step == 0) {
                    uiThread {
                        val percent = (posv.toFloat() / last.toFloat() * 100.0).toInt()
                        fn(percent)
                    }
                }
            }
        }
    }

    override fun getChapterCount(): Int {
        return chapters?.size ?: 0
    }

    override fun getName(index: Int): String {
        val chapters = chapters ?: return "暫無章節名稱"
        val chapter = chapters.getOrNull(index) ?: return "暫無章節名稱"
        // A chapter that exists but has no name also gets the placeholder.
        return chapter.name ?: "暫無章節名稱"
    }

    override fun getChapterUrl(index: Int): String? {
        val chapters = chapters ?: return null
        val chapter = chapters.getOrNull(index) ?: return null
        return chapter.url
    }

    /**
     * Built once from chapters; an empty list if chapters is null.
     */
    override fun getChapterNameList(): List<String> = chapterNames
    override fun convertText(text: String, traditional: Boolean) = novaler.convert2(text, traditional)
    override fun getCacheCount() = novaler.cacheCount
    override fun navigate(fmgr: FragmentManager, book: Book, fnc: (Book) -> Unit) {
        BookNavigator.instance().open(fmgr, book, fnc)
    }

    /**
     * Handles no messages and always returns 0.
     */
    override fun handleMessage(msg: Message): Int = 0


    // 下載
    companion object {
        /**
         * Shared across instances, and checked after each fetched chapter in downloadAll.
         */
        var downloadEnabled = true
    }
}
