/*
 * Routes the app's screens and stores. BookNavigator turns books of several kinds into a Book2
 * handed on through IntentCarrier, and opens the explorer, reader and search. It also saves and
 * deletes shelf rows and edits rule sources through Yuedu, posting an event once they are saved.
 * prepareSources seeds an empty source database, one attempt at a time. The BookSource extensions
 * read pinning from customOrder.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.http.XNet
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import com.obviro.novel3.bean.Bookshelf
import com.dalnovan.ISource
import com.google.gson.Gson
import com.obviro.novel3.ui.jet.ExplorerActivity
import io.legado.app.Yuedu
import io.legado.app.data.entities.BookSource
import org.fennorel.cm.ORMdb
import org.fennorel.cm.m.Book
import org.fennorel.cm.m.FuncKt
import org.fennorel.cm.m.NetNovel
import org.fennorel.cm.m.fromNetNovel
import org.fennorel.atomic.h.BookDetail
import org.fennorel.atomic.h.Searcher
import org.fennorel.reader.Reader
import org.fennorel.xcore.XStatus
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * The app's one navigator (Router is the same): it opens a book's profile, a book list or an
 * author's works, a site or a theme in the explorer; it adds books to and removes them from the
 * shelf; it adds, edits, pins, unpins and deletes the rule sources (sites).
 */
object BookNavigator {
    @JvmStatic
    fun getInstance() = this

    fun instance() = this

    fun get() = this

    @get:JvmName("self")
    val instance get() = this

    /** A book list opens in the explorer (its books); any other book opens its profile. */
    fun navigate(ctx: Context, book: Book2) {
        if (book.isBookList()) ExplorerActivity.launch(ctx, book) else openDetail(ctx, book)
    }

    /** The profile (BookDetailedActivity) of a Book2, a shelf row, a reader's Book or a NetNovel; while full mode is off, a NetNovel's classic detail. */
    fun openDetail(ctx: Context, book: Any) {
        // Only a NetNovel takes this path; every other kind goes to the profile screen.
        if (XStatus.isFlvUnset() && book is NetNovel) return BookDetail.open(ctx, book)
        val intent = Intent().setClassName(ctx, "com.obviro.novel3.ui.jet.BookDetailedActivity")
        // An object that cannot be converted starts nothing.
        IntentCarrier.getInstance().put(intent, toBook2(book) ?: return)
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    /** The reader's book information: its classic detail (in either mode), where another source can be chosen; fnc reads the book shown there. */
    fun show(fm: FragmentManager, book: Book, fnc: (Book) -> Unit) = FuncKt.fromBook(NetNovel(), book).let { novel ->
        BookDetail.open(AppContext.get(), novel) { n, _ -> fnc(if (n === novel) book else Book().fromNetNovel(n)) }
    }

    fun open(fm: FragmentManager, book: Book, fnc: (Book) -> Unit) = show(fm, book, fnc)

    fun onNameClick(ctx: Context, name: String) = openSearch(ctx, name)

    fun openSearch(ctx: Context, key: String) = Searcher.getInstance(ctx).search(key)

    /** The reader on the book's source (a native source's book, ext2 888, reads through the source). */
    fun openReader(ctx: Context, book: Book2, fromShelf: Boolean, inShelf: Boolean) = Reader.open(ctx, Book().apply {
        // An empty id falls back to resid. kind holds the NSource id and ext2 888 marks it, which
        // toBook2 reads back as source.
        bookId = book.id.ifEmpty { book.resid }
        title = book.name
        author = book.author
        cover = book.cover
        intro = book.intro
        url = book.url
        host = book.site
        kind = book.source.toInt()
        chapter = book.chapterCount
        ext2 = 888
    })

    fun onAuthorClick(ctx: Context, book: Book2) = ExplorerActivity.launch(ctx, book)

    fun onSourceClick(ctx: Context, book: Book2) = openSite(ctx, HomeNovels.sourceOf(book))

    fun openSite(ctx: Context, site: ISource) = ExplorerActivity.launch(ctx, site)

    fun openTheme(ctx: Context, theme: Tab) = ExplorerActivity.launch(ctx, theme)

    fun add(book: Book2) = BookshelfDb.getInstance().save(ShelfMapper.toShelfRecord(book))

    /**
     * Deletes the shelf row keyed by the book's resid.
     */
    fun remove(resid: String) = ORMdb.get().daos().bookshelfDao.deleteByKey(resid)

    fun addToShelf(book: Book2) = add(book)

    fun removeFromShelf(resid: String) = remove(resid)

    /** A new site: the editor, empty. */
    fun openSite(ctx: Context) = editSource(ctx, BookSource())

    /** The source's rules as JSON, to change; the text may also be the address of a source file. */
    fun editSource(ctx: Context, source: BookSource) {
        // A source with an empty url counts as new and opens blank; otherwise its rules show as
        // JSON.
        val text = EditText(ctx).apply { setText(if (source.bookSourceUrl.isEmpty()) "" else Gson().toJson(source)) }
        // Saving imports on a background thread, and any failure is dropped without a message.
        AlertDialog.Builder(ctx).setTitle("網站").setView(text).setNegativeButton("取消", null)
            .setPositiveButton("儲存") { _, _ -> thread { runCatching { importSources(text.text.toString()) } } }.show()
    }

    /** Saves the rule sources in text (JSON: one or a list), or in the file at the address text; the sites reload. */
    fun importSources(text: String): Int {
        // Text starting with "http" is fetched on the calling thread, so a url must not be
        // imported from the main thread.
        val json = text.trim().let { if (it.startsWith("http")) String(XNet.readBytes(it)).trim() else it }
        // A single JSON object is wrapped as a one-item array, so "{...}" becomes "[{...}]". When
        // parsing gives null, 0 is returned and nothing is saved.
        val list = Yuedu.parseBookSources(if (json.startsWith("{")) "[$json]" else json) ?: return 0
        Yuedu.saveSources(list)
        // Posted only after saving, so listeners read the new sources.
        EventBus.get<Boolean>("1").postValue(true)
        return list.size
    }

    /** Pinned sources come first: their stored order is below every other's. */
    fun pinSource(source: BookSource) = store(source, -1)

    /**
     * 0 puts the source back among the unpinned ones.
     */
    fun unpinSource(source: BookSource) = store(source, 0)

    private fun store(source: BookSource, order: Int) {
        // Works on the stored copy found by url and changes only its customOrder, so a source
        // never saved is left alone.
        Yuedu.getBookSourceByUrl(source.bookSourceUrl)?.let {
            it.customOrder = order
            Yuedu.updateSource(it)
        }
    }

    fun deleteSource(source: BookSource) = Yuedu.deleteSource(source)

    fun removeSource(source: BookSource) = deleteSource(source)

    /**
     * Each kind maps its own key into id and resid. A reader Book gets its source back from kind
     * only when ext2 is 888, and any other type gives null.
     */
    private fun toBook2(any: Any): Book2? = when (any) {
        is Book2 -> any
        is Book -> Book2(id = any.bookId ?: "", name = any.title ?: "", author = any.author ?: "", cover = any.cover ?: "",
            intro = any.intro ?: "", url = any.url ?: "", site = any.host ?: "", resid = any.bookId ?: "",
            source = if (any.ext2 == 888) any.kind.toLong() else 0)
        is NetNovel -> Book2(id = any.resid, name = any.name, author = any.author, cover = any.cover, intro = any.intro,
            url = any.url, site = any.site, resid = any.resid)
        is Bookshelf -> Book2(id = any._id ?: "", name = any.title ?: "", author = any.author ?: "",
            url = any.remoteUrl ?: "", resid = any._id ?: "", source = any.source?.toLongOrNull() ?: 0)
        else -> null
    }
}

typealias Router = BookNavigator

private val seeding = AtomicBoolean()

/** While the rule-source database is empty, the app's default sites are fetched into it (in the background, once at a time). */
fun prepareSources() {
    // Only the caller that finds the flag clear sets it, so two calls cannot seed at once. The
    // flag is cleared after any attempt, failed or not, so a later call can retry while the
    // database stays empty.
    if (Yuedu.getSourceCount() > 0 || !seeding.compareAndSet(false, true)) return
    thread {
        runCatching { BookNavigator.importSources(AppConfig.configHost + "/bs/sources.json") }
        seeding.set(false)
    }
}

/** A pinned source has a stored order below zero (the native sources, listed first, have -1). */
val BookSource.isPinned get() = customOrder < 0

/** A loaded site below the top part (native and pinned sites): loading adds 10 to an explore source's order, so only an unpinned one reaches 10. */
val BookSource.isPinnedAtTop get() = customOrder >= 10

/** The rule sources can be edited; the native ones ("@" and their id) cannot. */
fun BookSource.isEditable() = !bookSourceUrl.startsWith("@")
