/*
 * Resolves where the app keeps files and lays out each book's chapters as numbered text files
 * beneath that root. The two counters read that folder back.
 */
package unnamed

import android.content.Context
import org.fennorel.xcore.XStatus
import java.io.File

/** The app's storage: its root folder, and a book's chapter files under reader/book/{bookId}/{n}.txt. */
object PathUtil {
    /** The folder XStatus chose at start-up, else the app's own files folder. */
    @JvmStatic
    fun getRootDir(app: Context?): String =
        XStatus.filesDir.ifEmpty { (app ?: AppContext.get()).filesDir.absolutePath }

    /**
     * A null bookId still gives a path, with the folder named "null"; this goes through getRootDir
     * with no context.
     */
    @JvmStatic
    fun bookDir(bookId: String?) = File(getRootDir(null), "reader/book/$bookId")

    /** Chapter n (counted from 1) of a book. */
    @JvmStatic
    fun chapterFile(bookId: String?, n: Int) = File(bookDir(bookId), "$n.txt")

    @JvmStatic
    fun writeFile(path: String, text: String, append: Boolean) {
        val f = File(path)
        // Creates any missing parent folders first, so a chapter under a new book folder can be
        // written.
        f.parentFile?.mkdirs()
        // Appending to a file that does not exist yet creates it.
        if (append) f.appendText(text) else f.writeText(text)
    }

    /** The chapters held with text (over 100 bytes, as MiReader trusts them). */
    @JvmStatic
    fun cacheCount(bookId: String?): Int = bookDir(bookId).listFiles()?.count { it.length() > 100 } ?: 0

    /** The chapter files a book has. */
    @JvmStatic
    fun countChapters(bookId: String?): Int = bookDir(bookId).list()?.size ?: 0
}
