/*
 * A single instance, from getInstance, sends each request as an Intent whose action is START,
 * CANCEL or CANCEL_ALL. startDownload remembers the service class it was given, so later cancels
 * reach that same service. Before any start, cancels go to DownloadBookService.
 */
package com.obviro.novel3.service

import android.app.Service
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import org.fennorel.cm.m.Book

/** Starts and cancels book downloads; the service class given to startDownload does the work. */
class BookServiceV2 private constructor() {
    private var service: Class<out Service> = DownloadBookService::class.java

    fun startDownload(ctx: Context, book: Book, cls: Class<out Service>) {
        service = cls
        ctx.startService(Intent(ctx, cls).setAction(START).putExtra(BOOK, Gson().toJson(book)))
    }

    fun cancelTask(ctx: Context, bookId: String) {
        // For a cancel, the BOOK extra carries the bare id, not the JSON book that START sends.
        ctx.startService(Intent(ctx, service).setAction(CANCEL).putExtra(BOOK, bookId))
    }

    fun cancelAll(ctx: Context) {
        ctx.startService(Intent(ctx, service).setAction(CANCEL_ALL))
    }

    companion object {
        const val START = "start"
        const val CANCEL = "cancel"
        const val CANCEL_ALL = "cancelAll"
        const val BOOK = "book"
        private val instance = BookServiceV2()

        @JvmStatic
        fun getInstance() = instance
    }
}
