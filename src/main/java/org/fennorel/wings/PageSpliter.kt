/*
 * Splits a text into pages of wrapped lines and records, for each page, the byte range of the
 * encoded content it covers. split encodes the content into the shared buffer and sets
 * lineSpacing, then buildPages calls layoutLines once per page. layoutLines pulls newline-ended
 * chunks through readLine and wraps them with Paint.breakText until the page's line budget is
 * used. All offsets are byte positions in buffer, so text that does not fit is turned back into a
 * byte count to rewind. fontSize, lineHeight, maxWidth, pageHeight and title must be set before
 * split.
 */
package org.fennorel.wings

import android.content.Context
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.charset.Charset
import unnamed.DensityUtil
import unnamed.TextCharsets
import unnamed.TextPage

class PageSpliter(val context: Context) {

    /**
     * Body text size in pixels, and the per-line unit in the line-count formula of layoutLines.
     */
    var fontSize: Int = 0
    var lineSpacing: Int = 0
    /**
     * Title text size, and the height each title line takes from the first page's budget.
     */
    var lineHeight: Int = 0
    /**
     * Byte length of the encoded content; layout and readLine stop at this offset.
     */
    var contentLength: Int = 0
    var pageHeight: Int = 0
    var maxWidth: Int = 0
    /**
     * Index of the page that gets extraSpace reserved; 0 turns this off, since page 0 never
     * qualifies.
     */
    var titlePage: Int = 0
    var title: String = ""
    var verticalPadding = DensityUtil.dip2px(context, 20)
    var extraSpace = DensityUtil.dip2px(context, 60)

    /**
     * Built on first access, so its text size is whatever fontSize was then; later changes to
     * fontSize do not reach it.
     */
    val fontPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = fontSize.toFloat()
            typeface = Typeface.DEFAULT
        }
    }
    /**
     * Like fontPaint, its size is fixed from lineHeight at first access.
     */
    val titleFontPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = lineHeight.toFloat()
            typeface = Typeface.DEFAULT
        }
    }
    var spacingRatio: Float = 0.4f
    val charset: Charset = Charset.forName("UTF-8")
    val measureRect = RectF()
    val drawRect = RectF()
    /**
     * Set by split; readLine and layoutLines fail if called before it.
     */
    lateinit var buffer: ByteBuffer
    /**
     * Line breaks inside a chunk become spaces, so breakText sees one run of text.
     */
    val newlineRegex = Regex("[\r\n]")
    val pagePadding = DensityUtil.dip2px(context, 10)

    fun split(content: String): List<TextPage> {
        val data = content.toByteArray(TextCharsets.DEFAULT)
        contentLength = data.size
        buffer = java.nio.ByteBuffer.wrap(data)
        // e.g. fontSize 40 with spacingRatio 0.4 gives 40 * 0.55 = 22 pixels between lines.
        lineSpacing = (fontSize * (spacingRatio + 0.15f)).toInt()
        val tvs = ArrayList<TextPage>()
        // Uses bookId 1 and fillPage 0, and does not use the returned page index.
        buildPages(1, tvs, 0)
        return tvs
    }


    // Fills one page starting at startOffset (title lines only on the first page) and returns the offset after it.
    fun layoutLines(startOffset: Int, content: MutableList<String>, title: MutableList<String>, extraSpace:Int): Int {
        var startOffset = startOffset
        var extraSpace = extraSpace
        var textHeight = pageHeight
        var y: Int
        // Offset 0 is the first page, which also carries the title; each title line takes
        // lineHeight + lineSpacing off the budget.
        if (startOffset == 0) {
            var text = this.title
            title.clear()
            val width = maxWidth.toFloat()
            while (text.length > 0) {
                val breakIndex = titleFontPaint.breakText(text, true, width, null)
                val line = text.substring(0, breakIndex)
                title.add(line)
                text = text.substring(breakIndex)
                textHeight -= lineHeight + lineSpacing
            }
            y = verticalPadding * 2 - lineSpacing + pagePadding
        } else {
            y = pagePadding * 2
        }
        // The top offset of the text is subtracted before the line count is computed.
        textHeight -= y
        textHeight = if (extraSpace > 0) textHeight - extraSpace else textHeight
        // n lines need n*fontSize + (n-1)*lineSpacing, hence this formula; e.g. textHeight 1000,
        // fontSize 40, lineSpacing 22 gives 1022 / 62 = 16 lines. A page holds at least one line,
        // so every page moves on.
        val lines = ((lineSpacing + textHeight) / (fontSize + lineSpacing)).coerceAtLeast(1)
        var text = ""
        // Stops when the budget is met or the content runs out; lines already in content count
        // toward the budget.
        while (content.size < lines && startOffset < contentLength) {
            val line = readLine(startOffset)
            // The offset moves past the whole chunk first, and any part that did not fit is
            // subtracted below.
            startOffset += line.size
            try {
                text = String(line, charset)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            text = text.replace(newlineRegex, " ")
            val width = maxWidth.toFloat()
            while (text.length > 0) {
                val count = fontPaint.breakText(text, true, width, null)
                val wrapLine = text.substring(0, count)
                content.add(wrapLine)
                text = text.substring(count)
                if (content.size >= lines) {
                    break
                }
            }
            // Give back the bytes of the text that did not fit on this page.
            if (text.length != 0) {
                try {
                    // e.g. a 100-byte chunk whose last 30 bytes did not fit leaves the offset 70
                    // bytes on, so the next page starts at the unfitted text.
                    startOffset -= text.toByteArray(charset).size
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        return startOffset
    }

    /**
     * Rebuilds the list from offset 0. It returns the index of the first page whose end offset is
     * past fillPage. fillPage -1 returns the last index, and 0 is returned when nothing matches.
     */
    fun buildPages(bookId: Int, pages: MutableList<TextPage>, fillPage: Int): Int {
        pages.clear()
        var p = -1
        var offset = 0
        var j = 0
        while (offset < contentLength) {
            val tv = TextPage()
            val content: MutableList<String> = ArrayList()
            val title: MutableList<String> = ArrayList()
            // Reserved only on the page whose index equals titlePage, and only from index 1 on.
            val extraSpace = if (this.titlePage > 0 && j > 0 && this.titlePage == j) this.extraSpace else 0
            tv.setBookId(bookId)
            tv.setStartOffset(offset)
            offset = layoutLines(offset, content, title, extraSpace)
            tv.setEndOffset(offset)
            tv.setLines(content)
            tv.setExtraSpace(extraSpace)
            if (title.size > 0) {
                tv.setTitleLineHeight(lineHeight)
                tv.setTitleLines(title)
            }
            // e.g. pages ending at 500 and 1000 with fillPage 600 give p = 1.
            if (fillPage != -1 && p == -1 && fillPage < offset) {
                p = j
            }
            tv.setIndex(j)
            pages.add(tv)
            ++j
        }
        if (fillPage == -1) p = pages.size - 1
        return if (p == -1) 0 else p
    }

    // Returns the bytes from offset up to and including the next '\n', or up to the end of the content.
    fun readLine(offset: Int): ByteArray {
        var pos = offset
        while (true){
            // At the end of content this returns the remaining bytes, which is empty if offset
            // already equals contentLength.
            if (pos >= contentLength){
                return ByteArray(pos-offset).also {
                    for (i in offset until pos){
                        it[i-offset] = buffer.get(i)
                    }
                }
            }
            // Byte 10 is '\n'. It is kept in the chunk so that consecutive chunks cover the buffer
            // without gaps.
            val byte = buffer.get(pos)
            pos++
            if (byte.toInt() == 10){
                return ByteArray(pos-offset).also {
                    for (i in offset until pos){
                        it[i-offset] = buffer.get(i)
                    }
                }
            }
        }
    }
}
