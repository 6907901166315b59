// Stands for the content of the servers the stand-in replaces: read from stubs/data/books.json.
package stubs.server

import com.google.gson.Gson
import java.io.File

/** The stand-in's data set: books with their chapters, categories, ranks, book lists, sites. */
object Data {
    class Chapter(val id: String, val title: String, val text: String)
    class Book(val id: String, val name: String, val author: String, val category: String, val status: String,
               val words: Int, val intro: String, val chapters: List<Chapter>, val updated: Int)
    class Category(val id: String, val name: String)
    /** A rank or a book list: a named list of book ids. */
    class Shelf(val id: String, val name: String, val books: List<String>)
    class Site(val id: String, val name: String, val host: String)
    private class All(val books: List<Book>, val categories: List<Category>, val ranks: List<Shelf>,
                      val booklists: List<Shelf>, val sites: List<Site>)

    private val all by lazy { Gson().fromJson(File("stubs/data/books.json").readText(), All::class.java) }
    val books get() = all.books
    val categories get() = all.categories
    val ranks get() = all.ranks
    val booklists get() = all.booklists
    val sites get() = all.sites

    fun book(id: String?) = books.firstOrNull { it.id == id }

    /** The books whose name or author contains key. */
    fun search(key: String) = books.filter { key in it.name || key in it.author }

    /** Page n (counted from 1) of a list, size items a page. */
    fun <T> page(list: List<T>, n: Int, size: Int) = list.drop((n - 1).coerceAtLeast(0) * size).take(size)
}
