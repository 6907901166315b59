/*
 * Opens and runs the reading screen. Reader.open passes the book to the activity as JSON in the
 * intent. ReaderActivity parses it, makes a BookReader, counts the chapters off the main thread
 * and then shows one FlipPageView per chapter. As the Remoter of those fragments, it lays chapters
 * out in the background, caches them by position, picks start pages and draws pages with the
 * current settings. Returning from the settings screen re-reads the settings, drops the cache and
 * lays out every live chapter again.
 */
package org.fennorel.reader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.obviro.novel3.base.MXReader
import com.obviro.novel3.service.BookServiceV2
import com.obviro.novel3.service.DownloadBookService
import org.fennorel.cm.m.Book
import org.fennorel.wings.PageSpliter
import org.fennorel.xcore.XStatus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.selector
import org.jetbrains.anko.uiThread
import unnamed.BookReader
import unnamed.DensityUtil
import unnamed.Remoter
import unnamed.TextPage
import unnamed.Toasts
import unnamed.UISupportKt

object Reader {
    const val BOOK = "book"

    /** Opens the reading screen on book, at its chapter position and page pos1. */
    fun open(ctx: Context, book: Book) {
        val intent = Intent(ctx, ReaderActivity::class.java).putExtra(BOOK, Gson().toJson(book))
        // Starting an activity from a context that is not an Activity needs NEW_TASK.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }
}

/**
 * The reading screen: the book's chapters in a pager (FlipAdapter, one FlipPageView each), each
 * chapter's pages laid out by PageSpliter with the reading settings. A tap opens the menu, or with
 * the tap setting on, turns the page at either side.
 */
class ReaderActivity : AppCompatActivity(), Remoter {
    lateinit var book: Book
    lateinit var reader: BookReader
    lateinit var chapters: Page2View
    lateinit var adapter: FlipAdapter
    /**
     * Layouts by chapter position. Only successful loads are stored, so a chapter that failed to
     * load is fetched again the next time.
     */
    private val laidOut = HashMap<Int, List<TextPage>>()
    /**
     * Set on the first open at the saved chapter, so the saved page pos1 is used only once.
     */
    private var opened = false
    /**
     * The text size in pixels, converted from the sp setting. spacing is the extra line height
     * that showPage adds to it.
     */
    private var fontPx = 0f
    private var spacing = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The pages are rebuilt from the book, so no page fragments are restored.
        super.onCreate(null)
        book = Gson().fromJson(intent.getStringExtra(Reader.BOOK), Book::class.java)
        title = book.title
        reader = MXReader(this).createReader(book)
        applySettings()
        chapters = Page2View(this).apply { id = R.id.reader_pager }
        setContentView(chapters)
        adapter = FlipAdapter(this, supportFragmentManager)
        doAsync {
            val count = reader.getChapterCount()
            uiThread {
                // A count below 1 means the contents could not be read, so the screen shows a
                // notice and closes.
                if (count < 1) {
                    Toasts.show("無法載入目錄，請稍後再試")
                    finish()
                } else if (!isDestroyed) {
                    adapter.setCount(count)
                    chapters.adapter = adapter
                    // The saved chapter is clamped into range: position 40 in a 30-chapter book
                    // opens chapter 29.
                    chapters.setCurrentItem(book.position.coerceIn(0, count - 1), false)
                }
            }
        }
    }

    private fun applySettings() {
        val s = UISupportKt
        fontPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, s.textSize.toFloat(), resources.displayMetrics)
        // As PageSpliter.split spaces lines, with spacingRatio lineSpacing / 10.
        spacing = (fontPx.toInt() * (s.lineSpacing / 10f + 0.15f)).toInt()
        // The flag is also cleared on the other branch, so a settings change takes effect each
        // time applySettings runs.
        if (s.sleepOption == 1) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun loadPages(position: Int, fn: (List<TextPage>) -> Unit) {
        // A cached layout is returned at once, on the caller's thread.
        laidOut[position]?.let { return fn(it) }
        // The pager reports 0 before it is measured, so the screen size is used instead.
        val width = chapters.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        val height = chapters.height.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels
        // Read on the main thread before the background task starts, so that task uses the
        // settings of this moment.
        val size = fontPx.toInt()
        doAsync {
            var text = reader.getContent(position)
            // With language 1 the text is converted before layout, so the page breaks fit the
            // converted text.
            if (text != null && UISupportKt.language == 1) text = reader.convertText(text, false)
            val spliter = PageSpliter(this@ReaderActivity).apply {
                fontSize = size
                // For example, a size of 48 gives a lineHeight of 64.
                lineHeight = size * 4 / 3
                spacingRatio = UISupportKt.lineSpacing / 10f
                maxWidth = width - 2 * pagePadding
                pageHeight = height - pagePadding
                title = reader.getName(position)
            }
            // When the content is null, a notice is laid out in its place; it is shown but not
            // cached (see below).
            val pages = spliter.split(text ?: "本章載入失敗，請稍後再試。")
            uiThread {
                if (text != null) laidOut[position] = pages
                fn(pages)
            }
        }
    }

    /**
     * -1 asks FlipPageView for the last page: a chapter before the current one is being entered
     * backward, so it opens at its end. Every other chapter opens at page 0.
     */
    override fun startPage(position: Int): Int = when {
        position == book.position && !opened -> {
            opened = true
            book.pos1
        }
        position < chapters.currentItem -> -1
        else -> 0
    }

    override fun showPage(view: TextView, page: TextPage) {
        val night = UISupportKt.night == 1
        val text = SpannableStringBuilder()
        if (page.titleLines.isNotEmpty()) {
            // The title lines get their own absolute size, followed by a newline before the body.
            text.append(page.titleLines.joinToString(""), AbsoluteSizeSpan(page.titleLineHeight), 0).append("\n")
        }
        view.text = text.append(page.lines.joinToString("\n"))
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontPx)
        // For example, a 48px font with lineSpacing 5 gives spacing 48 × 0.65 = 31, so the line
        // height is 79px.
        TextViewCompat.setLineHeight(view, fontPx.toInt() + spacing)
        view.setTextColor(if (night) UISupportKt.moonTextColor else UISupportKt.sunTextColor)
        view.setBackgroundColor(if (night) UISupportKt.moonBackgroundColor else UISupportKt.sunBackgroundColor)
        val pad = DensityUtil.dip2px(this, 10)
        view.setPadding(pad, pad * 2, pad, 0)
    }

    override fun onTap(pages: ViewPager, e: MotionEvent) {
        // The pager is split into thirds. With the tap setting on, the outer thirds turn the page
        // (the right third forward). The middle, or any tap with the setting off, opens the menu.
        // For width 900: x < 300 goes back and x > 600 goes forward. third > 0 covers a pager that
        // is not yet measured.
        val third = pages.width / 3
        if (UISupportKt.touchScreen == 1 && third > 0 && (e.x < third || e.x > 2 * third)) turn(pages, e.x > 2 * third)
        else showMenu()
    }

    /** The next (or previous) page, past a chapter's end the next (previous) chapter; the direction setting swaps them. */
    private fun turn(pages: ViewPager, forward: Boolean) {
        // scrollDirection 1 swaps the directions, so forward then gives a step of -1.
        val step = if (forward != (UISupportKt.scrollDirection == 1)) 1 else -1
        val to = pages.currentItem + step
        // Outside this chapter's pages, the chapter pager moves instead. Through startPage, a
        // chapter entered backward opens at its last page.
        if (to in 0 until (pages.adapter?.count ?: 0)) pages.currentItem = to
        else chapters.currentItem = chapters.currentItem + step
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The current chapter's inner pager; it is null when that chapter's fragment has no view.
        val pages = adapter.pageViews[chapters.currentItem]?.pager
        if (UISupportKt.audioKey == 1 && pages != null &&
            (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            turn(pages, keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            // Consumed, so the key does not also change the volume.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showMenu() {
        val all = listOf("目錄", "上一章", "下一章", "設定", "翻頁效果", "下載", "書籍資訊")
        // The download entry appears only for MXReader. A choice is mapped back through all, so
        // the branch numbers stay fixed. For example, without download, index 5 is book info, and
        // all.indexOf gives 6.
        val items = if (reader is MXReader) all else all - "下載"
        selector(book.title, items) { _, at ->
            when (all.indexOf(items[at])) {
                0 -> selector("目錄", reader.getChapterNameList()) { _, c -> chapters.setCurrentItem(c, false) }
                1 -> chapters.currentItem = chapters.currentItem - 1
                2 -> chapters.currentItem = chapters.currentItem + 1
                3 -> @Suppress("DEPRECATION") startActivityForResult(Intent(this, RdSetActivity::class.java), SETTINGS)
                4 -> selector("翻頁效果", Animation.values().map { it.vname }) { _, a ->
                    XStatus.FLIPC = Animation.values()[a].index
                    // Applied at once to the live chapter pagers. Chapters created later read
                    // XStatus.FLIPC in onCreateView.
                    adapter.pageViews.values.forEach { it.pager?.setPageTransformer(false, Animation.Companion.getTransformer(XStatus.FLIPC)) }
                }
                5 -> {
                    BookServiceV2.getInstance().startDownload(this, book, DownloadBookService::class.java)
                    Toasts.show("開始下載 " + book.title)
                }
                6 -> reader.navigate(supportFragmentManager, book) {
                    Reader.open(this, it)
                    // The chosen book opens in a new reader, and this one closes.
                    finish()
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SETTINGS) {
            // The settings screen saves as it leaves, whatever result it gives.
            applySettings()
            // The cached layouts used the old settings.
            laidOut.clear()
            // Each live chapter lays itself out again and keeps its page.
            adapter.pageViews.values.forEach { it.refresh() }
        }
    }

    companion object {
        /**
         * The request code that onActivityResult matches for the settings screen.
         */
        const val SETTINGS = 3
    }
}
