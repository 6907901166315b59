/*
 * Keeps the List<Book> element type past erasure so Gson can build the read-log list.
 */
package org.fennorel.cm

import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.Book

class LogsTypeToken : TypeToken<List<Book>>()
