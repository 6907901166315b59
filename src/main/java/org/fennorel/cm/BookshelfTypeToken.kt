/*
 * Keeps the List<Book> element type past erasure so Gson can build the bookshelf list.
 */
package org.fennorel.cm

import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.Book

class BookshelfTypeToken : TypeToken<List<Book>>()
