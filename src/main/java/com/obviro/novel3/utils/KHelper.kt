/*
 * Connects the app's screens to book storage, downloads, readers and searches through one
 * singleton. initSdk configures CEms before XStatus because XStatus copies CEms's uid, token, host
 * and app name. onBookEvent routes bus Messages by their numeric what code into shelf writes,
 * reader or detail screens, downloads and searches. Update checks send ordinary shelf books to
 * SyncService in one request and count TAG_TAOBOOK books' chapters directly; both paths end in
 * saveBookUpdate and a 1201 message. Backup and syncDown exchange "bookshelf" (type 0) and
 * "readlog" (type 1) lists, and read-log ids carry a leading '_'.
 */
package com.obviro.novel3.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.widget.Toast

import com.obviro.novel3.base.MXReader
import com.obviro.novel3.bean.BookDetail
import com.obviro.novel3.bean.BookUpdate
import com.obviro.novel3.bean.Bookshelf
import com.obviro.novel3.bean.BookshelfType
import com.obviro.novel3.bean.SearchDetail
import com.obviro.novel3.bean.support.MXEvent
import com.obviro.novel3.service.BookServiceV2
import com.obviro.novel3.service.ChkService
import com.obviro.novel3.service.DownloadBookService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vmi.reader.R

import io.legado.app.Yuedu
import io.legado.app.data.entities.SearchBook

import org.fennorel.atomic.NovProxy
import org.fennorel.atomic.Novaler
import org.fennorel.atomic.h.MWebReader
import org.fennorel.atomic.h.PlayList
import org.fennorel.atomic.h.Searcher
import org.fennorel.cm.CEms
import org.fennorel.cm.KUI
import org.fennorel.cm.ORMTools
import org.fennorel.cm.ORMdb
import org.fennorel.cm.Reporter
import org.fennorel.cm.WinActivity
import org.fennorel.cm.m.Book
import org.fennorel.cm.m.EventMsg
import org.fennorel.cm.m.NetBookList
import org.fennorel.cm.m.NetNovel
import org.fennorel.cm.o.AdManager
import org.fennorel.reader.Reader
import org.fennorel.widget.MsgDialog
import org.fennorel.xcore.XStatus
import org.fennorel.xcore.urlToId
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import unnamed.AppContext
import unnamed.AppSettings
import unnamed.ApiConfig
import unnamed.BookMapper
import unnamed.BookNavigator
import unnamed.Bootstrap
import unnamed.Dialogs
import unnamed.EventBus
import unnamed.MigrationState
import unnamed.PathUtil
import unnamed.Refresher
import unnamed.SyncService
import unnamed.BookshelfDb
import unnamed.DbHelper
import unnamed.SearchCallback

object KHelper {

    const val defaultPageSize = 8
    /**
     * Counts sync prompts for the whole life of the object. No code here resets it, so
     * askBookselfSyncdown shows its dialog at most once per process.
     */
    var syncAskCount = 0
    const val appKey = "noveltwo"

    /**
     * Error handler for the checkUpdates subscription. It discards the failure, so a failed server
     * check leaves the shelf untouched and posts no message.
     */
    fun ignoreError(e: Throwable) {

    }

    /**
     * Success handler for checkUpdates. A non-null result is always saved. Message 1201 carries
     * the item count and is posted whenever the books list exists, even with zero items.
     */
    fun onBookUpdateResult(bookUpdate: BookUpdate?) {
        if (null != bookUpdate) {
            BookshelfDb.getInstance().saveBookUpdate(bookUpdate)
            val books = bookUpdate.books
            if (null != books) {
                EventBus.getDefault().post(Dialogs.message(
                        Message(), 1201, books.size))
            }
        }
    }

    /**
     * Uploads type 0 entries under "bookshelf" and type 1 entries under "readlog", the same names
     * syncDown downloads. A null list skips only its own upload. Bookmarks and settings are
     * uploaded afterwards in any case.
     */
    fun backupBookshelf() {
        var itemsToSave: List<Bookshelf>? = BookshelfDb.getInstance().listByType(0)
        if (itemsToSave != null) {
            ORMTools.uploadItems("bookshelf", itemsToSave)
        }
        itemsToSave = BookshelfDb.getInstance().listByType(1)
        if (itemsToSave != null) {
            ORMTools.uploadItems("readlog", itemsToSave)
        }
        ORMTools.uploadBookmarks()
        ORMTools.uploadSetting()
    }

    /**
     * getPackageInfo throws when a package is absent, so isTgInstalled turns false only when both
     * package lookups fail. If either app is present, the result is an app-scheme view intent;
     * otherwise it is a web view intent.
     */
    fun getContactIntent(ctx: Context): Intent {
        var isTgInstalled = true
        try {
            ctx.packageManager.getPackageInfo("org.telegram.messenger", 0)
        } catch (e: Exception) {
            try {
                ctx.packageManager.getPackageInfo("org.thunderdog.challegram", 0)
            } catch (e: Exception) {
                isTgInstalled = false
            }
        }

        if (isTgInstalled) {
            try {
                return Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=readerhub"))
            } catch (e: Exception) {
            }

        }
        return Intent(Intent.ACTION_VIEW, Uri.parse("http://www.telegram.me/readerhub"))
    }

    /**
     * Runs the BOOKSHELF migration once, guarded by MigrationState version 0. The version is set
     * to 1 only after both statements succeed, so an exception leaves it at 0 and the next call
     * tries again. The result is always true.
     */
    fun migrateBookshelfStatus(): Boolean {
        val m = MigrationState
        val ver = m.version()
        if (ver > 0) {
            return true
        }
        try {
            val helper = DbHelper.getInstance()
            if (helper != null) {
                val open = helper.openHelper()
                if (open != null) {
                    // Copying status into ext1 must come before zeroing status; in the reverse
                    // order ext1 would receive only zeros.
                    open.database.execSQL("update BOOKSHELF set ext1=status")
                    open.database.execSQL("update BOOKSHELF set status=0")
                    m.setVersion(1)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * The database name is set before ems.init, and XStatus reads uid, token, host and app name
     * from CEms, so CEms must be initialised first. Version code 170 is given to both. Bootstrap,
     * ApiConfig and AdManager follow, and initSettings loads AppSettings last.
     */
    fun initSdk(ctx: Context) {
        val ems = CEms
        ems.setMode(1)
        ORMdb.setDbName("webook.db")
        ems.init(ctx, KHelper.appKey)
        ems.setVersionCode(170)
        ems.setChannel("A")
        ems.setAppName(ctx.getString(R.string.app_name))
        ems.setHost("http://app.readerhub.example/")
        ems.setDebug(false)
        val xs = XStatus
        xs.setUid(ems.getUid())
        xs.setToken(ems.getToken())
        xs.init(ctx, appKey)
        xs.setVersionCode(170)
        xs.setHost(ems.getHost())
        xs.setAppName(ems.getAppName())
        xs.setDeviceId(xs.getDeviceId())
        Bootstrap.init(ctx)
        ApiConfig.baseUrl = "http://apv.readerhub.example/v3"
        AdManager.init(ctx)
        initSettings(ctx)
    }

    /**
     * Returns without ever calling fn when AppContext has no context. The lookup runs on a
     * background thread. If no book is found, fn still receives an empty BookDetail. isSerial is
     * true only when status is 0, and category fills cat, majorCate and a one-element tags list.
     * Exceptions thrown by fn on the UI thread are swallowed.
     */
    fun GetBookDetail(uri: String, fn: (BookDetail) -> Unit) {
        val ctx = AppContext.get() ?: return
        val novler = Novaler.create(uri, ctx)
        val b = BookDetail()
        doAsync {
            val bk = novler.getBookByUrl(uri)
            if (null != bk) {
                b._id = bk.resid
                b.author = bk.author
                b.banned = 0
                b.cover = bk.cover
                b.creater = ""
                b.followerCount = 0
                b.gradeCount = 0
                b.isSerial = 0 == bk.status
                b.lastChapter = ""
                b.latelyFollower = 0
                b.longIntro = bk.intro
                b.postCount = 0
                b.site = bk.url
                b.title = bk.name
                b.updated = bk.update
                b.chaptersCount = bk.chapter
                b.cat = bk.category
                b.majorCate = bk.category
                b.tags = listOf(bk.category)

            }
            uiThread {
                try {
                    fn(b)
                } catch (e: Exception) {

                }
            }
        }
    }

    fun askBookselfSyncdown(ctx: Context) {
        // only ask once
        if (syncAskCount > 0) {
            return
        }
        val lines = listOf<String>("書櫃是空的，是否匯入線上書櫃？",
                "匯入書櫃",
                "匯入", "-")
        // The counter rises before the dialog appears, so a declined or dismissed prompt still
        // counts as the one allowed ask.
        ++syncAskCount;
        // Only confirming the prompt posts MXEvent(2); declining does nothing further.
        KUI.showAsk(ctx, lines) {
            EventBus.getDefault().post(MXEvent(2))
        }
    }

    /**
     * Three-way dialog. The positive button opens the detail screen to choose another source, the
     * neutral one opens the local copy through openLocalBook, and the negative one just closes.
     */
    fun askDetail(ctx: Context, book: Bookshelf) {
        MsgDialog(ctx, false).setTitle("換源")
                .setMessage("因來源失效，本書無法更新，\n如果你已下載此書，則可以繼續閱讀\n\n否則，請重新搜尋和切換至新來源\n\n是否現在搜尋新來源？")
                .setNegative("取消").setPositive("換源") {
                    BookNavigator.getInstance().openDetail(ctx, book)
                }
                .setNeutral("繼續閱讀") {
                    openLocalBook(ctx, book)
                }.show()
    }

    /**
     * Any exception from the existence check is printed and reported as false.
     */
    fun hasDatabase(ctx: Context): Boolean {
        try {
            return CEms.dbExists(ctx, appKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Runs synchronously and may use the network, so checkWebBooksUpdateAsync wraps it. Each shelf
     * entry is mapped to a Book and read by MXReader. An update item is created only when the
     * fetched count is strictly greater than the stored chaptersCount. For example, stored 120 and
     * fetched 123 give an item with chaptersCount 123 and lastChapter = name at index 122. upTime
     * is in seconds. With no items, nothing is saved or posted.
     */
    fun checkWebBookUpdates(ctx: Context, books: ArrayList<Bookshelf>) {
        val bookUpdate = BookUpdate()
        bookUpdate.books = ArrayList<BookUpdate.UpItem>()
        val nTime = System.currentTimeMillis() / 1000 // seconds
        for (b in books) {
            val book = Book()
            BookMapper.bookFromShelf(book, b)
            val r = MXReader(ctx)
            r.setBook(book)
            r.setUrl(book.url)
            val cnt = r.getChapterCount()
            if (cnt > b.chaptersCount) {
                val item = BookUpdate.UpItem()
                item.bookId = b._id
                item.chaptersCount = cnt
                item.lastChapter = r.getName(cnt - 1)
                item.upTime = nTime
                bookUpdate.books.add(item)
            }
        }
        val size = bookUpdate.books.size
        if (size > 0) {
            BookshelfDb.getInstance().saveBookUpdate(bookUpdate)
            EventBus.getDefault().post(Dialogs.message(
                    Message(), 1201, size
            ))
        }

    }

    /**
     * Maps the shelf entry to a Book and returns the chapter count MXReader fetches for it. This
     * is the same lookup as checkWebBookUpdates, for a single book.
     */
    fun getRemoteChapterCount(bs: Bookshelf): Int {
        val book = Book()
        BookMapper.bookFromShelf(book, bs)
        val reader = MXReader(AppContext.get())
        return reader.withBook(book).fetchChapterCount()
    }

    fun checkWebBooksUpdateAsync(ctx: Context, books: ArrayList<Bookshelf>) {
        doAsync {
            checkWebBookUpdates(ctx, books)
        }
    }

    /**
     * Does nothing without a SyncService client or with an empty shelf. It skips entries with
     * bookStatus > 0, SD entries, entries with status > 0 (syncDown gives read-log entries status
     * 1), and ids starting with '_'. TAG_TAOBOOK books are checked directly, and synchronously,
     * before the server request; their prepared item is discarded. All other items go out in one
     * checkUpdates call.
     */
    fun checkBookUpdates(ctx: Context) {
        if (null == SyncService.client) {
            return
        }

        val books = BookshelfDb.getInstance().listAll()
        val bookUpdate = BookUpdate()
        bookUpdate.books = ArrayList<BookUpdate.UpItem>()
        val webExBooks = ArrayList<Bookshelf>()

        if (null != books && !books.isEmpty()) {
            for (b in books) {
                if (b.bookStatus > 0
                        || b.isFromSD
                        || (0 < b.status)
                        || ('_' == b._id[0])) {
                    continue
                }
                val item = BookUpdate.UpItem()
                item.bookId = b._id
                item.source = b.source
                item.chaptersCount = b.chaptersCount
                if (BookshelfType.TAG_TAOBOOK == b.tagId) {
                    webExBooks.add(b)
                    continue
                }
                bookUpdate.books.add(item)
            }
            if (webExBooks.size > 0) {
                checkWebBookUpdates(ctx, webExBooks)
            }
            if (bookUpdate.books.size > 0) {
                // Results arrive asynchronously: success goes to onBookUpdateResult, and failure
                // is dropped by ignoreError.
                SyncService.client.checkUpdates(bookUpdate).subscribe(KHelper::onBookUpdateResult
                        ,
                        KHelper::ignoreError)
            }
        }
    }

    fun downloadBook(ctx: Context, bs: Bookshelf) {
        val book = Book()
        BookMapper.bookFromShelf(book, bs)
        BookServiceV2.getInstance().startDownload(ctx, book, DownloadBookService::class.java)
    }

    fun startChkService(ctx: Context) {
        ChkService.start(ctx)
    }

    fun initSettings(ctx: Context) {
        AppSettings.getInstance().load()
    }

    fun startDownload(ctx: Context, book: Book) {
        BookServiceV2.getInstance().startDownload(ctx, book, DownloadBookService::class.java)
    }

    fun openReader(ctx: Context, book: Book) {
        Reader.open(ctx, book)
    }

    fun openBookDetail(ctx: Context, book: Book) {
        BookNavigator.getInstance().openDetail(ctx, book)
    }

    /** The screens' events on the bus (App registers KHelper once). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookEvent(event: Message) = onBookEvent(AppContext.get(), event)

    /**
     * The target context comes from Dialogs.context, falling back to ctx. Some branches use that
     * context, while others use ctx or a context carried inside the payload. Payloads are cast
     * directly in most branches, so a payload of another type throws a ClassCastException. Unknown
     * codes are ignored.
     */
    fun onBookEvent(ctx: Context, event: Message) {
        val context = Dialogs.context(event) { ctx }
        when (event.what) {
            // 1001 maps the NetNovel payload to a Book and opens it in the reader.
            1001 -> {
                val bs = Dialogs.payload(event) as NetNovel
                val book = Book()
                BookMapper.bookFromNovel(book, bs)
                openReader(context, book)
            }
            // 1002 saves a NetNovel as a shelf entry. It strips a leading '_' because
            // checkBookUpdates skips prefixed ids and syncDown treats them as read-log entries;
            // "_ab12cd" becomes "ab12cd".
            1002 -> {
                val bs = event.obj as NetNovel
                val bs2 = Bookshelf()
                BookMapper.shelfFromNovel(bs2, bs)
                if ('_' == bs2._id[0]) {
                    // drop the leading '_' marker
                    bs2._id = bs2._id.substring(1)
                }
                BookshelfDb.getInstance().save(bs2)
            }
            1003 -> {
                val book = event.obj as Book
                val bs = Bookshelf()
                BookMapper.shelfFromBook(bs, book)
                BookshelfDb.getInstance().update(bs)
            }
            // 2101 cancels the one task named by the payload's text, 2102 cancels all tasks, and
            // 2103 deletes the downloaded book named by a String payload.
            2101 -> BookServiceV2.getInstance().cancelTask(ctx, event.obj.toString())
            2102 -> BookServiceV2.getInstance().cancelAll(ctx)
            2103 -> {
                val bs = event.obj as? String
                DownloadBookService.deleteBook(bs)
            }
            // 10010 opens the reader only when the EventMsg carries both a NetNovel and an
            // Activity.
            10010 -> {
                val msg = event.obj as EventMsg
                val novel = msg.obj1 as? NetNovel
                val activity = msg.obj2 as? Activity
                if (novel != null) {
                    val book = Book()
                    BookMapper.bookFromNovel(book, novel)
                    if (activity != null) {
                        openReader(activity, book)
                    }
                }
            }
            // 10011 accepts only a Book payload. If exts3 is non-empty, the stored row is renamed
            // to that id and reloaded, so the reader opens the shelf version. If the reload finds
            // nothing, the payload book is opened.
            10011 -> {
                val bs = Dialogs.payload(event)
                var book2: Book? = null
                if (bs is Book) {
                    book2 = bs
                }
                if (null != book2) {
                    val rxexts = book2.exts3
                    if (null != rxexts && rxexts.isNotEmpty()) {
                        val d = BookshelfDb.getInstance()
                        d.renameId(rxexts, book2)
                        val bx = d.getById(rxexts)
                        if (null != bx) {
                            book2 = Book()
                            BookMapper.bookFromShelf(book2, bx)
                        }
                    }
                    Reader.open(context, book2)
                }
            }
            // 10021 does the same as 1002, but for a Book payload.
            10021 -> {
                val book = event.obj as Book
                val bs2 = Bookshelf()
                BookMapper.shelfFromBook(bs2, book)
                if ('_' == bs2._id[0]) {
                    // drop the leading '_' marker
                    bs2._id = bs2._id.substring(1)
                }
                BookshelfDb.getInstance().save(bs2)
            }
            // 10030 expects "type@title@url@author". type indexes the four titles (0 to 3), and
            // the url goes into both exta and remoteUrl. For example, "2@Foo@site@Ann" gives ext1
            // 2 and lastChapter = titles[2] + " - Ann".
            10030 -> {
                val titles = listOf("其它", "網站", "網頁", "淘書")
                val rx = event.obj as String
                val parts = rx.split("@")
                val bx = Bookshelf()
                bx.ext1 = Integer.parseInt(parts[0])
                bx.title = parts[1]
                bx.exta = parts[2]
                bx.remoteUrl = parts[2]
                bx.author = parts[3]
                bx.lastChapter = titles[bx.ext1]
                bx.lastChapter = bx.lastChapter + " - " + bx.author;
                Toast.makeText(ctx, bx.title + " 已經新增到書櫃",
                        Toast.LENGTH_SHORT).show()
                BookshelfDb.getInstance().insert(bx)
                Reporter.getInstance().report(5007, bx)
            }
            10031 -> {
                val bx = event.obj as Bookshelf
                BookshelfDb.getInstance().update(bx)
            }
            // 10032 stores the list id as both _id and exta; openBookList later reads exta.
            // lastChapter shows the total, for example 12 gives "書單 - 共12本小說". A payload that is
            // not a NetBookList is ignored.
            10032 -> {
                val bookList: NetBookList? = event.obj as? NetBookList
                if (bookList != null) {
                    val bs = Bookshelf()
                    bs.title = bookList.title
                    bs._id = bookList.id
                    bs.exta = bookList.id
                    bs.lastChapter = String.format("書單 - 共%d本小說", bookList.total);
                    Toast.makeText(ctx, bs.title + " 已經新增到書櫃",
                            Toast.LENGTH_SHORT).show()
                    BookshelfDb.getInstance().add(bs)
                    Reporter.getInstance().reportJson(5008,
                            Gson().toJson(bookList))
                }
            }
            // 10044 starts a background download of the Book and shows a toast with its title.
            10044 -> {
                val book = event.obj as Book
                startDownload(ctx, book)
                Toast.makeText(ctx, "開始下載 " + book.title,
                        Toast.LENGTH_SHORT).show()
            }
            // 10051 runs a search on the default sources. 10052 runs searchWithSource with an
            // empty source, and 10053 loads the payload URL in the web reader.
            10051 -> {
                val key = Dialogs.payload(event) as String
                Searcher.getInstance(context).search(key)
            }
            10052 -> {
                val key = Dialogs.payload(event) as String
                Searcher.getInstance(context).searchWithSource("", key)
            }
            10053 -> {
                val url = Dialogs.payload(event) as String
                MWebReader.getInstance(context).loadUrl(url)
            }
            // 100111 expects a list of [Context, NetNovel, optional Int]. A missing or non-Int
            // third item counts as 0. The value 1 forces the detail screen. Otherwise a host
            // containing ".book.com" opens the detail screen and anything else opens the reader.
            100111 -> {
                val ems = event.obj as List<Any>
                val ctx1 = ems[0] as Context
                val bk = ems[1] as NetNovel
                var userFn = 0
                if (ems.size > 2) {
                    userFn = (ems[2] as? Int ?: 0)
                }
                val abook = Book()
                BookMapper.bookFromNovel(abook, bk)
                if (1 == userFn) {
                    BookNavigator.getInstance().openDetail(ctx1, abook)
                } else if (abook.host.contains(".book.com")) {
                    openBookDetail(ctx1, abook)
                } else {
                    openReader(ctx1, abook)
                }
            }
            // 100112 opens the detail screen only for a NetNovel payload.
            100112 -> {
                val bs = Dialogs.payload(event)
                if (bs is NetNovel) {
                    BookNavigator.getInstance().openDetail(context, bs)
                }
            }
            // 201301 counts chapters over the network when the url starts with "http", and
            // otherwise through PathUtil by bookId. Only a count above 1 is stored, through
            // updateStatus with -1 in the other numeric fields and null, and then the view is
            // refreshed.
            201301 -> {
                val bookx = event.obj as? Book
                if (bookx != null) {
                    val cnt: Int
                    if (bookx.url.startsWith("http")) {
                        val rd = MXReader(ctx)
                        cnt = rd.withBook(bookx).fetchChapterCount()
                    } else {
                        cnt = PathUtil.countChapters(bookx.bookId)
                    }
                    if (cnt > 1) {
                        BookshelfDb.getInstance().updateStatus(bookx.bookId,
                                -1, cnt, -1, null)
                        Refresher.refresh()
                    }
                }
            }
        }
    }

    /**
     * An exta shorter than 5 characters is treated as unusable: a toast is shown and nothing
     * opens. Otherwise a PlayList for that id is shown in WinActivity.
     */
    fun openBookList(ctx: Context, book: Bookshelf) {
        if (5 > book.exta.length) {
            Toast.makeText(ctx, "無法開啟書單, 請重新新增", Toast.LENGTH_SHORT).show()
            return
        }
        val bo = PlayList()
        bo.setListId(book.exta)
        WinActivity.start(ctx, WinActivity.Args(2, "書單", bo))
    }

    /**
     * Maps the shelf entry to a Book and opens it in the reader straight away, without any network
     * check.
     */
    fun openLocalBook(ctx: Context, book: Bookshelf) {
        val bo1 = Book()
        BookMapper.bookFromShelf(bo1, book)
        Reader.open(ctx, bo1)
    }

    /**
     * Uses the same 5-character minimum as openBookList, here on remoteUrl, before loading the
     * page in the web reader.
     */
    fun openWebBook(ctx: Context, book: Bookshelf) {
        if (5 > book.remoteUrl.length) {
            Toast.makeText(ctx, "無法開啟網站, 請重新新增", Toast.LENGTH_SHORT).show()
            return
        }
        val reader = MWebReader.getInstance(ctx)
        reader.loadUrl(book.remoteUrl)
    }

    /**
     * Shows a one-button alert; OK only dismisses it.
     */
    fun searchError(ctx: Context) {
        ctx.alert {
            title = "搜尋失敗"
            message = "伺服器修理中..., 請稍後再試"
            positiveButton(android.R.string.ok) { dlg ->
                dlg.dismiss()
            }
        }.show()
    }

    /**
     * The search runs on a background thread through a NovProxy built with an empty source and
     * 999. Each result is copied into SearchBooks with hasCp false. mView is called on the UI
     * thread only when at least one result exists, so an empty or failed search produces no
     * callback at all.
     */
    fun searchAllSource(ctx: Context, sk: String, page: Int, mView: SearchCallback) {
        val proxy = NovProxy(ctx, "", 999)
        val list = ArrayList<SearchDetail.SearchBooks>()

        doAsync {
            val d = proxy.search(sk, "", page)
            if (null != d) {
                for (bk in d) {
                    val b = SearchDetail.SearchBooks()
                    b._id = bk.resid
                    b.hasCp = false
                    b.title = bk.name
                    b.cat = bk.category
                    b.author = bk.author
                    b.site = bk.site
                    b.cover = bk.cover
                    b.shortIntro = bk.intro
                    b.lastChapter = bk.update
                    b.retentionRatio = ""
                    b.latelyFollower = 0
                    b.wordCount = 0
                    b.chapterCount = bk.chapter
                    b.status = bk.status
                    b.url = bk.url
                    list.add(b)
                }
            }
            if (list.size > 0) {
                uiThread {
                    mView.onSearchResult(list, false)
                }
            }
        }
    }

    /**
     * Each result's id comes from urlToId on its bookUrl, so results with equal URLs get equal
     * ids. Unlike searchAllSource, mView is called even for an empty list, on whatever thread
     * Yuedu uses to deliver results.
     */
    fun searchYuedu(ctx: Context, sk: String, type: Int, mView: SearchCallback) {
        Yuedu.search(sk, null, 50) { lst: List<SearchBook> ->
            lst.let { list: List<SearchBook> ->
                val ix = ArrayList<SearchDetail.SearchBooks>(list.size)
                list.forEach { book: SearchBook ->
                    val b = SearchDetail.SearchBooks()
                    b._id = urlToId(book.bookUrl)
                    b.hasCp = false
                    b.title = book.name
                    b.author = book.author
                    b.site = book.origin
                    b.cover = book.coverUrl
                    b.shortIntro = book.intro
                    b.lastChapter = book.latestChapterTitle
                    b.retentionRatio = ""
                    b.latelyFollower = 0
                    b.wordCount = 0
                    b.url = book.bookUrl
                    ix.add(b)
                }
                return@let ix
            }.let {
                mView.onSearchResult(it, false)
                return@let it
            }
        }
    }

    /**
     * Runs three download steps on a background thread. Bookshelf entries get status 0 and are
     * synced, and fnnc runs on the UI thread only after the bookshelf callback. Read-log entries
     * get status 1; null ids are skipped. An id longer than 5 characters without the prefix gains
     * a '_': "abc123" becomes "_abc123", while "abc12" stays as it is. Bookmarks and settings
     * download afterwards.
     */
    fun syncDown(fnnc: Runnable) {
        doAsync {
            ORMTools.download("bookshelf", { sx: String ->
                val lst = Gson().fromJson<Any>(sx, object : TypeToken<List<Bookshelf>>() {}.type)
                // Gson yields Any here, so anything other than a list is treated as null and no
                // entries are synced.
                val t = if (lst is List<*>) lst as List<Bookshelf> else null
                t?.forEach {
                    it.status = 0
                    it.sync()
                }
                uiThread {
                    fnnc.run()
                }
            })
            ORMTools.download("readlog", { sx: String ->
                val lst = Gson().fromJson<Any>(sx, object : TypeToken<List<Bookshelf>>() {}.type)
                val t = if (lst is List<*>) lst as List<Bookshelf> else null
                t?.forEach {
                    if (null != it._id) {
                        if (it._id.length > 5 && '_' != it._id[0]) {
                            // read-log entries are marked with a leading '_'
                            it._id = "_" + it._id
                        }
                        it.status = 1
                        it.sync()
                    }
                }
            })
            ORMTools.downloadBookmarks()
            ORMTools.downloadSetting()
        }
    }
}
