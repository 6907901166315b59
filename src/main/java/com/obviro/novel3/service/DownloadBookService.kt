/*
 * One book downloads at a time: running holds that book and queue holds the rest in arrival order.
 * START queues a book and calls next, which starts the head of the queue once nothing is running.
 * done, fed the reader's progress, clears running and calls next when it gets 100 or a negative
 * value. A cancel only clears MXReader.downloadEnabled, so a cancelled book stays running until
 * its download reports an end.
 */
package com.obviro.novel3.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.obviro.novel3.base.MXReader
import org.fennorel.atomic.Novaler
import org.fennorel.cm.m.Book
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import unnamed.AppContext
import unnamed.BookshelfDb
import unnamed.PathUtil

/**
 * Downloads books one at a time through their reader's downloadAll, which leaves each chapter in
 * the reader's cache; progress shows in a notification. Cancelling the running book stops it
 * after its current chapter.
 */
class DownloadBookService : Service() {
    private val queue = ArrayList<Book>()
    private var running: Book? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            BookServiceV2.START -> {
                val book = Gson().fromJson(intent.getStringExtra(BookServiceV2.BOOK), Book::class.java)
                // A book that is already running or queued is not added again, so repeated starts
                // of one book give one download.
                if (running?.bookId != book.bookId && queue.none { it.bookId == book.bookId }) queue.add(book)
                next()
            }
            BookServiceV2.CANCEL -> {
                val id = intent.getStringExtra(BookServiceV2.BOOK)
                queue.removeAll { it.bookId == id }
                if (running?.bookId == id) MXReader.downloadEnabled = false
            }
            BookServiceV2.CANCEL_ALL -> {
                queue.clear()
                if (running != null) MXReader.downloadEnabled = false
            }
        }
        // The service stops only when no book is running; a cancelled running book keeps it alive
        // until done ends it.
        if (running == null) stopSelf()
        return START_NOT_STICKY
    }

    private fun next() {
        if (running != null) return
        // stopSelf returns Unit, so an empty queue stops the service and returns.
        val book = queue.removeFirstOrNull() ?: return stopSelf()
        val reader = MXReader(this).createReader(book) as? MXReader
        // A book whose reader is not an MXReader is reported as failed and skipped, and the queue
        // moves on to its next book.
        if (reader == null) {
            notify(book, -1)
            return next()
        }
        // running is set before the async work, so starts that arrive meanwhile wait in the queue.
        running = book
        doAsync {
            val count = reader.getChapterCount()
            uiThread {
                // A count below 1 is treated as failure, which also ends the book.
                if (count < 1) done(book, -1)
                else reader.downloadAll(5) { done(book, it) }
            }
        }
    }

    private fun done(book: Book, percent: Int) {
        notify(book, percent)
        // Only 100 or a negative value ends the book; 0 to 99 only update the notification.
        if (percent == 100 || percent < 0) {
            running = null
            next()
        }
    }

    /** percent -1: failed; 100: done. */
    private fun notify(book: Book, percent: Int) {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 26) nm.createNotificationChannel(NotificationChannel(CHANNEL, "下載", NotificationManager.IMPORTANCE_LOW))
        val text = when {
            percent < 0 -> "下載失敗"
            percent >= 100 -> "下載完成"
            else -> "下載中 $percent%"
        }
        // The notification id is the bookId's hash, so each book has one notification that is
        // updated in place. At 40 the bar shows 40 and the notification is marked ongoing; at -1
        // the bar shows 0 and it is not ongoing.
        nm.notify(book.bookId.hashCode(), NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(book.title).setContentText(text)
            .setProgress(100, percent.coerceAtLeast(0), false).setOngoing(percent in 0..99).build())
    }

    companion object {
        const val CHANNEL = "download"

        /** Removes a book's downloaded chapters; a web book's (its shelf row's url) are in its Novaler cacheHome. */
        @JvmStatic
        fun deleteBook(bookId: String?) {
            if (bookId.isNullOrEmpty()) return
            PathUtil.bookDir(bookId).deleteRecursively()
            // The Novaler cache is cleared only when the shelf row's remoteUrl starts with "http";
            // the result of deleteRecursively is not checked.
            BookshelfDb.getInstance().getById(bookId)?.remoteUrl?.takeIf { it.startsWith("http") }
                ?.let { Novaler(AppContext.get(), it).cacheHome.deleteRecursively() }
        }
    }
}
