/*
 * Keeps the source manager's book sources in table BOOK_SOURCE2 of the app database. BookSource2
 * is the row, and its groups are stored as one comma-joined string that groups splits on each
 * read. BookSourceDao maps the row to columns in the order of Properties. The companion builds the
 * DAO and the table on first use, and rebuilds both when ORMdb hands out another instance. Every
 * list query sorts by serialNumber.
 */
package unnamed

import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import org.fennorel.cm.ORMdb
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.database.DatabaseStatement
import org.greenrobot.greendao.database.StandardDatabaseStatement
import org.greenrobot.greendao.internal.DaoConfig

/**
 * A book source of the source manager: its site (the key), name, groups (joined with ",") and
 * place in the manual order. Its fields carry the names book-source JSON uses, for import.
 */
class BookSource2 {
    var bookSourceUrl: String = ""
    var bookSourceName: String = ""
    var bookSourceGroup: String? = null
    /** Checked in the manager's list; a source check sets it to the check's result. */
    var enable = true
    var serialNumber = 0

    /**
     * Splits on commas, trims, and drops empty parts: " a, b,,c " gives [a, b, c], and null gives
     * an empty list.
     */
    val groups: List<String>
        get() = bookSourceGroup?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    fun addGroup(group: String) {
        // Rewrites the whole string from the parsed list, so spacing is normalised too: "a , b"
        // plus c becomes "a,b,c".
        if (group !in groups) bookSourceGroup = (groups + group).joinToString(",")
    }

    fun removeGroup(group: String) {
        // minus drops only the first equal entry. Removing the last group leaves an empty string,
        // which groups reads as no groups.
        bookSourceGroup = (groups - group).joinToString(",")
    }
}

/**
 * DAO for table "BOOK_SOURCE2" (BookSource2), in the form greenDAO generates; the table lives in
 * the app database (ORMdb) and is created there on first use. The companion holds the manager's
 * queries.
 */
class BookSourceDao(config: DaoConfig, val orm: ORMdb) : AbstractDao<BookSource2, String>(config) {
    object Properties {
        @JvmField val Url = Property(0, String::class.java, "bookSourceUrl", true, "URL")
        @JvmField val Name = Property(1, String::class.java, "bookSourceName", false, "NAME")
        @JvmField val Group = Property(2, String::class.java, "bookSourceGroup", false, "GROUP_NAME")
        @JvmField val Enable = Property(3, Boolean::class.javaPrimitiveType, "enable", false, "ENABLE")
        @JvmField val SerialNumber = Property(4, Int::class.javaPrimitiveType, "serialNumber", false, "SERIAL_NUMBER")
    }

    override fun bindValues(stmt: DatabaseStatement, entity: BookSource2) {
        stmt.clearBindings()
        stmt.bindString(1, entity.bookSourceUrl)
        stmt.bindString(2, entity.bookSourceName)
        // A null group is skipped, and clearBindings above leaves that position NULL.
        entity.bookSourceGroup?.let { stmt.bindString(3, it) }
        stmt.bindLong(4, if (entity.enable) 1L else 0L)
        stmt.bindLong(5, entity.serialNumber.toLong())
    }

    override fun bindValues(stmt: SQLiteStatement, entity: BookSource2) =
        bindValues(StandardDatabaseStatement(stmt), entity)

    override fun readKey(cursor: Cursor, offset: Int): String = cursor.getString(offset)

    override fun readEntity(cursor: Cursor, offset: Int) = BookSource2().also { readEntity(cursor, it, offset) }

    override fun readEntity(cursor: Cursor, entity: BookSource2, offset: Int) {
        entity.bookSourceUrl = cursor.getString(offset)
        // NAME may be NULL in the table; it reads back as an empty string so the field stays
        // non-null.
        entity.bookSourceName = cursor.getString(offset + 1) ?: ""
        entity.bookSourceGroup = if (cursor.isNull(offset + 2)) null else cursor.getString(offset + 2)
        entity.enable = cursor.getInt(offset + 3) != 0
        entity.serialNumber = cursor.getInt(offset + 4)
    }

    /**
     * The key is the site url itself, so the row id goes unused.
     */
    override fun updateKeyAfterInsert(entity: BookSource2, rowId: Long): String = entity.bookSourceUrl

    override fun getKey(entity: BookSource2?): String? = entity?.bookSourceUrl

    override fun hasKey(entity: BookSource2) = true

    override fun isEntityUpdateable() = true

    companion object {
        /**
         * const in the companion puts TABLENAME on BookSourceDao as a static field, where
         * DaoConfig reads it.
         */
        const val TABLENAME = "BOOK_SOURCE2"
        /** The source group a failed check puts a source in. */
        const val INVALID = "失效"
        private var dao: BookSourceDao? = null

        /** The DAO on the running app's database (made again when ORMdb opens another). */
        @JvmStatic
        @Synchronized
        fun getDao(): BookSourceDao {
            val orm = ORMdb.get()
            // The cached DAO is reused only while ORMdb.get() returns the same instance it was
            // built for, compared by identity. Otherwise a new DAO is built on the current
            // database.
            dao?.let { if (it.orm === orm) return it }
            val db = orm.master.database
            // Runs on each rebuild, so a database that lacks the table gets it; IF NOT EXISTS
            // leaves an existing table untouched.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"$TABLENAME\" (\"URL\" TEXT PRIMARY KEY NOT NULL ,\"NAME\" TEXT ," +
                "\"GROUP_NAME\" TEXT ,\"ENABLE\" INTEGER NOT NULL ,\"SERIAL_NUMBER\" INTEGER NOT NULL );")
            return BookSourceDao(DaoConfig(db, BookSourceDao::class.java), orm).also { dao = it }
        }

        /**
         * Uses a fresh builder per call, sorted by serialNumber ascending.
         */
        private fun query() = getDao().queryBuilder().orderAsc(Properties.SerialNumber)

        @JvmStatic
        fun getAllSources(): List<BookSource2> = query().list()

        @JvmStatic
        fun getEnabledSources(): List<BookSource2> = query().where(Properties.Enable.eq(true)).list()

        @JvmStatic
        fun getDisabledSources(): List<BookSource2> = query().where(Properties.Enable.eq(false)).list()

        /** Sources a check found failing (the "失效" group), whether enabled again or not. */
        @JvmStatic
        fun getFallbackSources(): List<BookSource2> = query().where(Properties.Group.like("%$INVALID%")).list()

        /** Sources whose name, group or site matches the LIKE pattern. */
        @JvmStatic
        fun searchSources(pattern: String): List<BookSource2> = query()
            .whereOr(Properties.Name.like(pattern), Properties.Group.like(pattern), Properties.Url.like(pattern)).list()

        /** The groups in use, each once, in source order; enabledOnly takes only enabled sources' groups. */
        @JvmStatic
        fun getGroupList(enabledOnly: Boolean): List<String> =
            (if (enabledOnly) getEnabledSources() else getAllSources()).flatMap { it.groups }.distinct()
    }
}
