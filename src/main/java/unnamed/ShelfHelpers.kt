/*
 * Glue code for the shelf. It copies book fields between shelf rows, the reader's Book and network
 * novels, and posts the shelf refresh event. It also asks the server which shelf books have new
 * chapters. Pending runs that server call on a background thread and delivers the result or error
 * on the main thread, so callbacks may touch views.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.google.gson.Gson
import com.obviro.novel3.bean.BookUpdate
import com.obviro.novel3.bean.Bookshelf
import com.obviro.novel3.bean.BookshelfType
import com.obviro.novel3.bean.SearchDetail
import okhttp3.RequestBody.Companion.toRequestBody
import org.fennorel.cm.m.Book
import org.fennorel.cm.m.FuncKt
import org.fennorel.cm.m.NetNovel
import kotlin.concurrent.thread

/** Copies between the shelf row (Bookshelf), the reader's Book and a NetNovel. */
object BookMapper {
    fun bookFromNovel(book: Book, novel: NetNovel): Book = FuncKt.fromNetNovel(book, novel)

    /**
     * The shelf's remoteUrl fills both url and host.
     */
    fun bookFromShelf(book: Book, bs: Bookshelf): Book = book.apply {
        bookId = bs._id
        title = bs.title
        author = bs.author
        url = bs.remoteUrl
        host = bs.remoteUrl
        chapter = bs.chaptersCount
        lastCName = bs.lastChapter
        status = bs.bookStatus
    }

    /** A book read from a web address is tagged as a web book; one without a book id is keyed "_" + md5(url). */
    fun shelfFromBook(bs: Bookshelf, book: Book): Bookshelf = bs.apply {
        // Deriving the id from the url means the same web book added twice maps to the same row.
        _id = book.bookId.ifEmpty { "_" + md5(book.url) }
        title = book.title
        author = book.author
        remoteUrl = book.url
        exta = book.url
        chaptersCount = book.chapter
        lastChapter = book.lastCName
        bookStatus = book.status
        // Any url starting with "http", https included, gets the web tag; other books keep
        // whatever tag the row already had.
        if (book.url?.startsWith("http") == true) tagId = BookshelfType.TAG_TAOBOOK
    }

    /**
     * Goes through a fresh Book, so a novel follows the same field copy and id rule as a book.
     */
    fun shelfFromNovel(bs: Bookshelf, novel: NetNovel): Bookshelf = shelfFromBook(bs, bookFromNovel(Book(), novel))
}

/** Asks the shelf to show its rows again (the message the update check posts too). */
object Refresher {
    fun refresh() {
        EventBus.getDefault().post(Dialogs.message(Message(), 1201, 0))
    }
}

/** The legacy search view's answer. */
interface SearchCallback {
    fun onSearchResult(books: List<SearchDetail.SearchBooks>, more: Boolean)
}

/** A call run in the background on subscribe; its result or error comes back on the main thread. */
class Pending<T>(private val call: () -> T) {
    fun subscribe(onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        // The Handler is bound to the main looper whatever thread calls subscribe.
        val main = Handler(Looper.getMainLooper())
        // Each subscribe runs call again on a new thread.
        thread {
            val r = runCatching(call)
            // runCatching catches every exception from call; fold sends a success to onNext and a
            // failure to onError, both on the main thread.
            main.post { r.fold(onNext, onError) }
        }
    }
}

/** The app server's new-chapter check for shelf books. */
object SyncService {
    val client: Client? = Client()

    class Client {
        /** The books of books that have more chapters than it says, with their new counts. */
        fun checkUpdates(books: BookUpdate) = Pending<BookUpdate?> {
            // A null answer from syncHttp becomes an IOException, which Pending hands to onError.
            val body = syncHttp {
                url = "${Config.baseUrl}/bookupdate"
                this.body = Gson().toJson(books).toRequestBody(MediaTypes.json())
            } ?: throw java.io.IOException("no answer")
            // A body of JSON null parses to null, which onNext then receives.
            Gson().fromJson(body.string(), BookUpdate::class.java)
        }
    }
}
