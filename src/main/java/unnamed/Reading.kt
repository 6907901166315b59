/*
 * Declares two contracts: one between the reading screen and its book back ends, and one between
 * chapter pages and the screen. ReaderSource maps a native source's own method names onto the
 * first contract. UISupportKt exposes the reading settings as properties that read and write
 * straight through Setting, so the editor and the reader see a change at once. Only lineSpacing is
 * kept apart, through PrefReader.
 */
package unnamed

import android.os.Message
import android.view.MotionEvent
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import org.fennorel.cm.PrefReader
import org.fennorel.cm.Setting
import org.fennorel.cm.m.Book

/** What the reading screen asks of a book's back end (MXReader, MiReader; ExpReader through ReaderSource). */
interface BookReader {
    /** The back end for book: ExpReader, MXReader or MiReader (see MXReader.createReader). */
    fun createReader(book: Book): BookReader
    fun getContent(index: Int): String?
    fun getChapterCount(): Int
    fun getName(index: Int): String
    fun getChapterUrl(index: Int): String?
    fun getChapterNameList(): List<String>
    /**
     * traditional true asks for traditional script and false for simplified, as ReaderSource's
     * mapping shows.
     */
    fun convertText(text: String, traditional: Boolean): String
    /** Chapters held offline. */
    fun getCacheCount(): Int
    /** Shows the book's information; fnc gets the book to read instead (another source). */
    fun navigate(fmgr: FragmentManager, book: Book, fnc: (Book) -> Unit)
    fun handleMessage(msg: Message): Int
}

/** The same contract under a native source's names (ExpReader); BookReader's members hand on to them. */
interface ReaderSource : BookReader {
    fun chapterNames(): List<String>
    fun forBook(book: Book): ReaderSource
    fun startChapter(): Int
    fun showBookInfo(fmgr: FragmentManager, book: Book, fnc: (Book) -> Unit)
    fun chapterCount(): Int
    fun chapterUrl(i: Int): String?
    fun convertChinese(text: String, simplified: Boolean): String
    fun getText(chpId: Int): String?

    override fun createReader(book: Book): BookReader = forBook(book)
    /**
     * The chapter index passes straight through as chpId.
     */
    override fun getContent(index: Int) = getText(index)
    override fun getChapterCount() = chapterCount()
    override fun getChapterUrl(index: Int) = chapterUrl(index)
    override fun getChapterNameList() = chapterNames()
    /**
     * The flag is inverted because convertChinese asks for simplified: traditional true becomes
     * simplified false.
     */
    override fun convertText(text: String, traditional: Boolean) = convertChinese(text, !traditional)
    /**
     * Native sources always report no chapters held offline.
     */
    override fun getCacheCount() = 0
    override fun navigate(fmgr: FragmentManager, book: Book, fnc: (Book) -> Unit) = showBookInfo(fmgr, book, fnc)
}

/** What a chapter page (FlipPageView) asks of the reading screen that holds it. */
interface Remoter {
    /** The pages of chapter position, handed to fn on the main thread once its text is loaded and laid out. */
    fun loadPages(position: Int, fn: (List<TextPage>) -> Unit)

    /** The page a chapter opens at; -1 for its last page. */
    fun startPage(position: Int): Int

    /** Shows page in view with the reading settings. */
    fun showPage(view: TextView, page: TextPage)

    /** A tap on the pages of a chapter. */
    fun onTap(pages: ViewPager, e: MotionEvent)
}

/** The charset PageSpliter measures chapter text in; its offsets are bytes of it. */
object TextCharsets {
    /**
     * UTF-8, so a typical Chinese character counts as three bytes in those offsets.
     */
    @JvmField val DEFAULT: java.nio.charset.Charset = Charsets.UTF_8
}

/**
 * The reading settings RdSetActivity edits, as Setting holds them, so the reader and Setting see
 * the same values: night is Setting.dayMode; colours 11/12 are the day text and background, 21/22
 * the night ones. lineSpacing (tenths of a line) is the one key Setting lacks.
 */
object UISupportKt {
    /**
     * None of these properties has storage of its own: each get and set goes straight to the
     * matching Setting field.
     */
    var night: Int get() = Setting.dayMode; set(v) { Setting.dayMode = v }
    var language: Int get() = Setting.language; set(v) { Setting.language = v }
    var touchScreen: Int get() = Setting.tap; set(v) { Setting.tap = v }
    var sleepOption: Int get() = Setting.sleep; set(v) { Setting.sleep = v }
    var scrollDirection: Int get() = Setting.direction; set(v) { Setting.direction = v }
    var audioKey: Int get() = Setting.audioKey; set(v) { Setting.audioKey = v }
    var textSize: Int get() = Setting.fontSize; set(v) { Setting.fontSize = v }
    /**
     * Kept by PrefReader under "lineSpacing", with 4 as its starting value.
     */
    var lineSpacing by PrefReader("lineSpacing", 4)
    var sunTextColor: Int get() = Setting.color11; set(v) { Setting.color11 = v }
    var sunBackgroundColor: Int get() = Setting.color12; set(v) { Setting.color12 = v }
    var moonTextColor: Int get() = Setting.color21; set(v) { Setting.color21 = v }
    var moonBackgroundColor: Int get() = Setting.color22; set(v) { Setting.color22 = v }
}
