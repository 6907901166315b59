/*
 * Reads and writes shelf rows, keyed by their id, through the app database's BookshelfDao, and
 * reads a book's bookmarks. MigrationState records in Preferences how far data migrations have
 * run. One shared instance serves every accessor name.
 */
package unnamed

import com.obviro.novel3.bean.BookUpdate
import com.obviro.novel3.bean.Bookshelf
import org.fennorel.cm.ORMdb
import org.fennorel.cm.m.Book
import org.fennorel.cm.m.BookshelfDao
import org.fennorel.cm.m.DaoMaster
import org.fennorel.cm.m.Marks
import org.fennorel.cm.m.MarksDao

/**
 * The shelf store: Bookshelf rows in the app database (status 0 on the shelf, 1 read log), with
 * the bookmarks of its books. ShelfDb and DbHelper are the same store.
 */
class BookshelfDb private constructor() {
    /**
     * Fetched on every use, so it always follows the database ORMdb currently holds.
     */
    private val dao: BookshelfDao get() = ORMdb.get().daos().bookshelfDao

    /**
     * A null id returns null without touching the database.
     */
    fun getById(id: String?): Bookshelf? = id?.let { dao.load(it) }

    fun findByResid(resid: String?): Bookshelf? = getById(resid)

    fun findShelf(bookId: String?): Bookshelf? = getById(bookId)

    fun listByType(status: Int): List<Bookshelf>? =
        dao.queryBuilder().where(BookshelfDao.Properties.Status.eq(status)).list()

    fun listAll(): List<Bookshelf>? = dao.loadAll()

    /** Writes the row over any with its id; a row without one (a web entry) gets "@" + md5(url). */
    fun save(bs: Bookshelf) {
        // Entries with the same exta get the same id, so saving one again replaces its row instead
        // of adding another.
        if (bs._id.isNullOrEmpty()) bs._id = "@" + HashUtils.md5(bs.exta.orEmpty())
        dao.insertOrReplace(bs)
    }

    fun add(bs: Bookshelf) = save(bs)

    fun insert(bs: Bookshelf) = save(bs)

    fun update(bs: Bookshelf) = dao.update(bs)

    /** Writes record as the row with the given id. */
    fun update(id: String?, record: Bookshelf) {
        // Overwrites the record's own id before writing.
        record._id = id
        dao.update(record)
    }

    /** Marks each book with new chapters: its count, last chapter and time, and hasUp. */
    fun saveBookUpdate(update: BookUpdate) {
        // Books without a shelf row are skipped, and a null lastChapter keeps the stored one.
        update.books?.forEach { item ->
            getById(item.bookId)?.let {
                it.chaptersCount = item.chaptersCount
                if (item.lastChapter != null) it.lastChapter = item.lastChapter
                it.updated = item.upTime
                it.hasUp = true
                dao.update(it)
            }
        }
    }

    /** Moves the row of book.bookId to newId. */
    fun renameId(newId: String, book: Book) {
        val bs = getById(book.bookId) ?: return
        // The id is the primary key, so update cannot change it. The row is deleted and written
        // again under newId, replacing any row that already has that id.
        dao.delete(bs)
        bs._id = newId
        dao.insertOrReplace(bs)
    }

    /** Sets the given fields of row id; -1 (or a null lastChapter) leaves a field as it is. */
    fun updateStatus(id: String, status: Int, chaptersCount: Int, bookStatus: Int, lastChapter: String?) {
        val bs = getById(id) ?: return
        // Example: updateStatus(id, 1, -1, -1, null) changes only status, while 0 is a real value
        // and is written.
        if (status >= 0) bs.status = status
        if (chaptersCount >= 0) bs.chaptersCount = chaptersCount
        if (bookStatus >= 0) bs.bookStatus = bookStatus
        if (lastChapter != null) bs.lastChapter = lastChapter
        dao.update(bs)
    }

    /** The bookmarks of a book, by chapter. */
    fun findMarks(bookId: String): List<Marks>? = ORMdb.get().daos().marksDao.queryBuilder()
        .where(MarksDao.Properties.BookId.eq(bookId)).orderAsc(MarksDao.Properties.Chapter).list()

    /** The open database, for raw SQL. */
    fun openHelper(): DaoMaster? = ORMdb.get().master

    companion object {
        /**
         * get, getInstance and instance all return this one object.
         */
        private val store = BookshelfDb()

        @JvmStatic
        fun get(): BookshelfDb = store

        @JvmStatic
        fun getInstance(): BookshelfDb = store

        @JvmStatic
        fun instance(): BookshelfDb = store
    }
}

typealias ShelfDb = BookshelfDb

typealias DbHelper = BookshelfDb

/** The level of the shelf store's data migrations done so far. */
object MigrationState {
    private const val KEY = "bookshelf_migration"

    /**
     * Returns 0 until setVersion has stored a level.
     */
    fun version(): Int = Preferences.getInstance().getInt(KEY, 0)

    fun setVersion(v: Int) {
        Preferences.getInstance().putInt(KEY, v)
    }
}
