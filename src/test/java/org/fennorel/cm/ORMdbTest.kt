/*
 * Checks the greenDAO storage behind ORMdb under Robolectric: favourites, read log, shelf rows,
 * updates and marks each kept in their own rows; the site list's order and filtering; and the
 * upgrade of a schema-version-1 database. Rows are written through several front ends (the sync
 * helpers, BookshelfDb, ShelfDb, ORMdb) and read back through others. Before reading, forget
 * detaches every entity the session holds, so each read comes from the database and not from
 * objects still in memory.
 */
package org.fennorel.cm

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.android.support.data.XSite
import com.obviro.novel3.bean.BookUpdate
import com.obviro.novel3.bean.Bookshelf
import org.fennorel.cm.m.Book
import org.fennorel.cm.m.DaoMaster
import org.fennorel.cm.m.Site
import org.fennorel.misc.XSortable
import org.fennorel.xdb.DaoSessionInitializer
import org.greenrobot.greendao.database.StandardDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.BookshelfDb
import unnamed.ShelfDb

@RunWith(RobolectricTestRunner::class)
class ORMdbTest {
    /** Drops the session's cached rows, so reads come from the database. */
    private fun forget() = ORMdb.get().daos().allDaos.forEach { it.detachAll() }

    @Test
    fun eachShelfKeepsItsRows() {
        // b is pinned with isTop, so it lists before a even though its sort is higher.
        BookshelfSync("""[{"bookId":"a","sort":1},{"bookId":"b","sort":2,"isTop":true,"title":"B"}]""")
        // The read-log row's id carries the underscore prefix used for read-log copies.
        LogsSync("""[{"bookId":"_a","sort":5,"position":3}]""")
        val store = BookshelfDb.getInstance()
        store.save(Bookshelf().apply { _id = "x"; chaptersCount = 10 })
        // Two shelf rows, read back below as the only row of type 0 and of type 1.
        store.save(Bookshelf().apply { _id = "_x"; status = 1 })
        // The update for x raises its chapter count from 10 to 12 and must set hasUp.
        store.saveBookUpdate(BookUpdate().apply {
            books = arrayListOf(BookUpdate.UpItem().apply { bookId = "x"; chaptersCount = 12; lastChapter = "c12" })
        })
        // Position 4 is read back as chapter 5, one more, titled with the chapter name given.
        ORMdb.instance().saveMark(Book().apply { bookId = "x"; position = 4 }, "c5")
        forget()

        val fav = ORMdb.get().bookshelf()!!
        assertEquals(listOf("b", "a"), fav.map { it.bookId })
        // Favourites are stored under system 1001 and read-log rows under 1002.
        assertEquals(1001, fav[0].system)
        assertEquals("B", fav[0].title)
        val log = ORMdb.get().readLog(50)!!.single()
        assertEquals(1002, log.system)
        assertEquals(3, log.position)
        val shelf = store.listByType(0)!!.single()
        assertEquals(12, shelf.chaptersCount)
        assertEquals("c12", shelf.lastChapter)
        assertTrue(shelf.hasUp)
        assertEquals("_x", store.listByType(1)!!.single()._id)
        val mark = ShelfDb.instance().findMarks("x")!!.single()
        assertEquals(5, mark.chapter)
        assertEquals("c5", mark.title)
    }

    @Test
    fun sitesListInOrderWithoutHiddenOnes() {
        fun site(id: String, kind: Int, sort: Int) = XSite().apply { sid = id; this.kind = kind; this.sort = sort }.save()
        // The sites listed are those with a kind above 0 that are not hidden, so off, with kind 0,
        // and gone, hidden below, drop out.
        site("a", 1, 2); site("b", 2, 5); site("c", 1, 1); site("off", 0, 0); site("new", 3, 9); site("gone", 1, 0)
        ORMdb.get().getSites()!!.first { it.sid == "gone" }.hide()
        forget()

        // The order is by kind from highest, then by sort from lowest: new (kind 3), b (2), then c
        // before a within kind 1, with sorts 1 and 2.
        assertEquals(listOf("new", "b", "c", "a"), ORMdb.getInstance().getSites()!!.map { it.sid })
        // XSortable.getSites(null) keys the same sites by sid.
        assertEquals(setOf("new", "b", "c", "a"), XSortable.getSites(null)!!.keys)
    }

    @Test
    fun upgradeKeepsRowsAndAddsTables() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // Builds a version-1 database with every table but SITE and one book row, so opening it
        // through ORMdb has to upgrade it.
        val old = ctx.openOrCreateDatabase("old.db", 0, null)
        DaoMaster.createAllTables(StandardDatabase(old), false)
        old.execSQL("DROP TABLE SITE")
        DaoMaster(StandardDatabase(old)).newSession().bookDao.insert(Book().apply { bookId = "k"; system = 1001 })
        old.version = 1
        old.close()
        try {
            ORMdb.setDbName("old.db")
            // After opening, user_version equals the current schema version.
            assertEquals(DaoMaster.SCHEMA_VERSION, ORMdb.get().master.database.rawQuery("PRAGMA user_version", null)
                .use { it.moveToFirst(); it.getInt(0) })
            // The old book row is still there when read through a new DaoSessionInitializer.
            assertEquals("k", DaoSessionInitializer().bookDao.load("k").bookId)
            // The upgrade created SITE again, so a saved site loads back.
            Site().apply { sid = "s"; kind = 1; system = 1 }.save()
            assertEquals(listOf("s"), ORMdb.get().loadSites()!!.map { it.sid })
        } finally {
            // Restores the default database name for the other tests, even when an assertion
            // fails.
            ORMdb.setDbName("webook.db")
        }
    }
}
