// Stands for io.legado.app.data (another app's database, not served): the rule sources and the
// books read from them, on Android SQLite, each row the entity's JSON beside the columns queried.
package io.legado.app.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import io.legado.app.App
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

private var db: AppDatabase? = null

/** The database of the application context in use. */
val appDb: AppDatabase
    @Synchronized get() = App.instance.let { c -> db?.takeIf { it.context === c } ?: AppDatabase(c).also { db = it } }

class AppDatabase(val context: Context) : SQLiteOpenHelper(context, "legado.db", null, 1) {
    private val gson = Gson()
    val bookSourceDao = BookSourceDao()
    val bookDao = BookDao()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE book_sources (url TEXT PRIMARY KEY, name TEXT, grp TEXT, sort INTEGER, explore INTEGER, json TEXT)")
        db.execSQL("CREATE TABLE books (url TEXT PRIMARY KEY, json TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private fun <T> rows(type: Class<T>, sql: String, vararg args: String): List<T> =
        readableDatabase.rawQuery(sql, args).use { c -> List(c.count) { c.moveToNext(); gson.fromJson(c.getString(0), type) } }

    inner class BookSourceDao {
        /** Bumped on each change, so the flows give the sources anew. */
        private val changes = MutableStateFlow(0)
        private val select = "SELECT json FROM book_sources"

        val all: List<BookSource> get() = rows(BookSource::class.java, "$select ORDER BY sort")

        /** The sources with an explore list, in their order. */
        fun flowExplore(): Flow<List<BookSource>> = changes.map { rows(BookSource::class.java, "$select WHERE explore = 1 ORDER BY sort") }

        /** The explore sources whose name or group holds key. */
        fun flowExplore(key: String): Flow<List<BookSource>> = changes.map {
            rows(BookSource::class.java, "$select WHERE explore = 1 AND (name LIKE ? OR grp LIKE ?) ORDER BY sort", "%$key%", "%$key%")
        }

        fun flowGroupExplore(group: String): Flow<List<BookSource>> = flowExplore().map { l -> l.filter { it.hasGroup(group) } }

        fun getBookSource(url: String): BookSource? =
            rows(BookSource::class.java, "$select WHERE url = ?", url).firstOrNull()

        fun allCount(): Int = readableDatabase.rawQuery("SELECT count(*) FROM book_sources", null).use { it.moveToFirst(); it.getInt(0) }

        /** Adds the sources, or replaces those of the same url. */
        fun insert(vararg sources: BookSource) {
            sources.forEach { s ->
                writableDatabase.insertWithOnConflict("book_sources", null, ContentValues().apply {
                    put("url", s.bookSourceUrl)
                    put("name", s.bookSourceName)
                    put("grp", s.bookSourceGroup)
                    put("sort", s.customOrder)
                    // A source counts as an explore source whenever its explore url is not blank.
                    // Legado's own explore query also needs the source's explore switch to be on.
                    put("explore", if (s.exploreUrl.isNullOrBlank()) 0 else 1)
                    put("json", gson.toJson(s))
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
            changes.value++
        }

        fun update(vararg sources: BookSource) = insert(*sources)

        fun delete(vararg sources: BookSource) {
            sources.forEach { writableDatabase.delete("book_sources", "url = ?", arrayOf(it.bookSourceUrl)) }
            changes.value++
        }
    }

    inner class BookDao {
        fun getBook(url: String): Book? = rows(Book::class.java, "SELECT json FROM books WHERE url = ?", url).firstOrNull()

        fun insert(book: Book) {
            writableDatabase.insertWithOnConflict("books", null, ContentValues().apply {
                put("url", book.bookUrl)
                put("json", gson.toJson(book))
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }
}
