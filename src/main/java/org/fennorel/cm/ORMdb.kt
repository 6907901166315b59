/*
 * Wraps one greenDAO database and its single session, reached through the companion's get. The
 * constructor opens the writable database through DaoUpgradeHelper and makes one session, which
 * daoSession, getSession and daos all return. The shelves share one Book table, split by its
 * system column.
 */
package org.fennorel.cm

import android.content.Context
import org.fennorel.cm.m.Book
import org.fennorel.cm.m.DaoMaster
import org.fennorel.cm.m.DaoSession
import org.fennorel.cm.m.DaoUpgradeHelper
import org.fennorel.cm.m.Marks
import org.fennorel.cm.m.Site
import org.fennorel.cm.m.SiteDao
import unnamed.AppContext
import unnamed.BookDao

/**
 * The app's greenDAO database: the shelves (Book rows by system code), bookmarks, synced settings,
 * sites and the shelf store's rows. Opened on first use under the name set by setDbName.
 */
class ORMdb private constructor(val context: Context, val name: String) {
    val master = DaoMaster(DaoUpgradeHelper(context, name).writableDb)
    private val session: DaoSession = master.newSession()

    fun daoSession(): DaoSession = session

    fun getSession(): DaoSession = session

    fun daos(): DaoSession = session

    /**
     * Base query for one shelf; callers add their own order and limit.
     */
    private fun shelf(system: Int) = session.bookDao.queryBuilder()
        .where(BookDao.Properties.System.eq(system))

    /** Favourites (1001), pinned first, then the latest added. */
    fun bookshelf(): List<Book>? =
        shelf(1001).orderDesc(BookDao.Properties.IsTop, BookDao.Properties.Sort).list()

    /** The reading log (1002), the last read first, at most limit books. */
    fun readLog(limit: Int): List<Book>? = shelf(1002).orderDesc(BookDao.Properties.Sort).limit(limit).list()

    fun marks(): List<Marks>? = session.marksDao.loadAll()

    /** Sites to list: pinned and new ones first, then by sort; hidden and left-out ones are not. */
    fun getSites(): List<Site>? = sites(0)

    /** The kinds of the kinds tab (rows of system 1), in the same order. */
    fun loadSites(): List<Site>? = sites(1)

    /**
     * Kind descending comes before sort ascending, so kind outranks sort; rows with kind 0 or
     * below, or with a nonzero flag, drop out.
     */
    private fun sites(system: Int) = session.siteDao.queryBuilder()
        .where(SiteDao.Properties.System.eq(system), SiteDao.Properties.Kind.gt(0), SiteDao.Properties.Flag.eq(0))
        .orderDesc(SiteDao.Properties.Kind).orderAsc(SiteDao.Properties.Sort).list()

    /** Bookmarks the book's place (position is 0-based, the mark's chapter 1-based) under title. */
    fun saveMark(book: Book, title: String?) {
        session.marksDao.insertOrReplace(Marks().apply {
            bookId = book.bookId
            chapter = book.position + 1
            pos = book.pos1
            this.title = title
            // The id joins book, chapter and pos, so marking the same place again replaces the old
            // mark; e.g. book b7 at position 4 with pos1 120 gives "b7_5_120".
            id = "${bookId}_${chapter}_$pos"
        })
    }

    companion object {
        private var dbName = "webook.db"
        private var db: ORMdb? = null

        @JvmStatic
        fun setDbName(name: String) {
            // Takes effect at the next get, which opens the database under the new name.
            dbName = name
        }

        /** The database of the running app (opened again when the app context or name changes). */
        @JvmStatic
        @Synchronized
        fun get(): ORMdb {
            val ctx = AppContext.get()
            // @Synchronized keeps two threads from opening it at once; the kept instance is reused
            // only while both context and name still match.
            db?.let { if (it.context === ctx && it.name == dbName) return it }
            return ORMdb(ctx, dbName).also { db = it }
        }

        @JvmStatic
        fun getInstance(): ORMdb = get()

        @JvmStatic
        fun instance(): ORMdb = get()

        val instance: ORMdb
            /**
             * JvmName keeps this getter from clashing with getInstance() on the JVM.
             */
            @JvmName("instanceValue") get() = get()
    }
}
