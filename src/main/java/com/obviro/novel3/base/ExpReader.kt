/*
 * Adapts a Book2 to the ReaderSource interface. Construction starts opening the book on the IO
 * dispatcher. Every chapter query blocks on that job, then loads the chapter list from the book's
 * ISource on first use and caches it. Chapter text is fetched on each request. Opening may replace
 * novel, so chapter loading must wait until opening finishes.
 */
package com.obviro.novel3.base

import android.content.Context
import android.os.Message
import androidx.fragment.app.FragmentManager
import com.dalnovan.ISource
import com.dalnovan.catchIo
import io.legado.app.Yuedu
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.fennorel.cm.m.Book
import unnamed.BookNavigator
import unnamed.BookSources
import unnamed.Book2
import unnamed.Chapter
import unnamed.ReaderSource
import unnamed.Source
import unnamed.Strings
import unnamed.await

class ExpReader(private val ctx: Context, novel: Book2): ReaderSource {
    /**
     * Replaced by openBook when its result is non-null, and chapters are requested with the value
     * it holds after that.
     */
    var novel = novel
    /**
     * Null until first loaded; if loading yields null, it stays null and the next call tries
     * again.
     */
    private var chapters: List<Chapter>? = null
    private var source: ISource = Source.forNovel(novel)
    private val scope = CoroutineScope(Dispatchers.IO)
    private val opening: Job
    init {
        // Opens the book on the IO dispatcher without waiting, so construction returns
        // immediately; the chapter list waits for it.
        opening = scope.launch {
            openBook()
        }
    }
    override fun chapterNames(): List<String> {
       return fetchChapter()?.map { it.name } ?: emptyList()
    }

    /**
     * Builds a new reader, which starts its own open job, for the book's mapped source.
     */
    override fun forBook(book: Book): ReaderSource = ExpReader(ctx, BookSources.sourceOf(book))

    //有历史记录则直接打开，否则获取完整书籍信息
    suspend fun openBook(){
        (Yuedu.getBookByUrl(novel.url)?.let{
            source.books(0, it)
        }?:run{
            source.fullBook(novel)
        }).catchIo().await()?.let { novel = it }
    }


    override fun startChapter(): Int {
        return 0
    }

    override fun showBookInfo(fmgr: FragmentManager, book: Book, fnc: (Book) -> Unit) {
        BookNavigator.getInstance().show(fmgr,book,fnc)
    }

    override fun handleMessage(event: Message): Int {
        return 0
    }

    override fun chapterCount(): Int {
        return fetchChapter()?.size?:0
    }

    override fun chapterUrl(i: Int): String? {
        // get throws for an index outside the loaded list rather than returning null.
        return fetchChapter()?.get(i)?.url
    }

    override fun convertChinese(text: String, simplified: Boolean): String {
        return if(simplified){
            Strings.zhcn(text)
        }else{
            Strings.zhtw(text)
        }
    }

    override fun getName(i: Int): String {
        return fetchChapter()?.get(i)?.name?:""
    }

    /**
     * Blocks the calling thread until opening, chapter loading and the text request finish, and
     * gives null when any of these yields null.
     */
    override fun getText(chpId: Int): String? = runBlocking{
        return@runBlocking fetchChapter()?.get(chpId)?.let{ chp ->
            return@let source.text(chp).catchIo().await()?.content
        }
    }
    private fun fetchChapter() = runBlocking {
        // Waits for openBook, so the chapter list is requested for the fully opened book.
        opening.join()
        if(chapters==null) chapters = source.chapters(novel).catchIo().await()
        return@runBlocking chapters
    }

}
