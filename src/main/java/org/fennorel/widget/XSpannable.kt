/*
 * Builds styled text by appending pieces to one SpannableStringBuilder and styling each piece
 * right after it is appended, then sets the result on a TextView. parseTags scans input for tags
 * of the form <name>value</x>, passes the text between tags through parseMentions, and gives each
 * tag's value a bold, color, link or size style; parseMentions turns @-words into links. A link
 * click goes first to onLinkClick, and otherwise the link is opened or copied. The companion
 * extensions parse a CharSequence only when it holds '@', '<' or ';'.
 */
package org.fennorel.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import java.util.regex.Pattern
import unnamed.LinkOpener

class XSpannable {
	fun applyTag(tagName: String, content: String) {
		// Content holding ';' chains several styles: tag "c" with content "r;b" joins to "cr;b"
		// and splits into ("c","r") and ("b",""), so the same text becomes red and then bold.
		if (content.contains(";")) {
			val tags =  tagName + content
			tags.split(";").forEach { t ->
				val (c, pv) = t.substring(0, 1) to t.substring(1)
				applyTagSafely(c, pv)
			}
			return;
		}
		when (tagName) {
			"b" -> applyBold()
			"c" -> applyColor(content)
			"a" -> applyLink(content)
			"s" -> applySize(content)
		}
	}
fun applyBlueColor(start: Int, end: Int) = builder.setSpan(
    ForegroundColorSpan(Color.BLUE),
    start,
    end,
    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
)

	fun applyBold() = apply {
		builder.setSpan(StyleSpan(Typeface.BOLD), textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
	}

	fun applyColor(color: String) = apply {
		val c = when (color) {
			"r" -> Color.RED
			"g" -> 0xFF0E7A0D.toInt()
			"b" -> Color.BLUE
			"y" -> Color.YELLOW
			"m" -> Color.MAGENTA
			"w" -> Color.WHITE
			"t" -> Color.TRANSPARENT
			else -> {
				// Unknown codes of up to 3 characters fall back to red; longer ones, such as
				// "#00FF00", go to Color.parseColor, which throws on a malformed value.
				var colore = Color.RED
				if (color.length > 3) {
					colore = Color.parseColor(color)
				}
				colore
			}
		}
		builder.setSpan(
			ForegroundColorSpan(c),
			textStart,
			textEnd,
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		)
	}

	fun applyLink(link: String) = apply {
		// Makes applyTo install LinkMovementMethod, without which the link spans get no clicks.
		hasLinks = true
		val span = createLinkSpan(link, this)
		applyBlueColor(textStart, textEnd)
		builder.setSpan(
			span,
			textStart,
			textEnd,
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		)
	}

    fun applySize(size : String) = apply {
        builder.setSpan(
            RelativeSizeSpan(size.toFloat()),
            textStart,
            textEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

	private val builder = SpannableStringBuilder()

	private var lastLength = 0

	fun append(text: CharSequence) = apply {
		builder.append(text)
		lastLength = text.length
	}

	private var hasLinks = false

	fun applyTo(view: TextView) = apply {
		view.text = builder
		if (hasLinks) {
			view.movementMethod = LinkMovementMethod.getInstance()
		}
	}

	/**
	 * textStart to textEnd always covers the last appended piece, so each apply call styles only
	 * the text appended just before it.
	 */
	val textEnd get() = builder.length
	val textStart get() = builder.length - lastLength

	class LinkSpan(private val owner: XSpannable, private val link: String) : ClickableSpan() {

		override fun onClick(widget: View) {
			// A handler that returns true consumes the click.
			if ((owner.onLinkClick != null) && owner.onLinkClick!!.invoke(this.link)) {
				return
			}
			if (this.link.startsWith("http")) {
				LinkOpener.openUrl(this.link)
			} else {
				LinkOpener.forContext(widget.context).copyText(this.link)
			}
		}

		override fun updateDrawState(ds: TextPaint) {
			super.updateDrawState(ds)
			// Links are marked by blue color only, without an underline.
			ds.isUnderlineText = false
		}

	}

	fun createLinkSpan(link: String, owner: XSpannable): ClickableSpan {
		return LinkSpan(owner, link)
	}

	fun appendText(
		text: CharSequence
	) = append(text)

	var onLinkClick: ((String) -> Boolean)? = null

	private val tagFinder: Pattern by lazy {
		// The closing tag may be any single character, and neither name nor value may contain
		// angle brackets, so tags don't nest.
		Pattern.compile("\\<([^\\<\\>]+)\\>([^\\<\\>]+)\\</.\\>")
	}
	
	private val simFinder: Pattern by lazy {
		Pattern.compile("@[^\\s]+")
	}
	fun parseTags(input: CharSequence): XSpannable {
		var text = input
		if (text.contains(";;")) {
			// Each ";;" becomes a line break.
			text = text.replace(Regex(";;"), "\n")
		}
		val m = tagFinder.matcher(text)
		var lastEnd = 0
		while (m.find()) {
			val tagname = m.group(1)
			val value = m.group(2)
			// For "<cr>hi</c>" the tag is "c" with value "r", and "hi" turns red; for "<b>hi</b>"
			// the value is the text itself.
			val (c, pv) = tagname.substring(0, 1) to if (tagname.length > 1) tagname.substring(1) else value
			val startPosition = m.start()
			if (startPosition > lastEnd) parseMentions(text.subSequence(lastEnd, startPosition).toString())
			appendText(value)
			applyTagSafely(c, pv);
			lastEnd = m.end()
		}
		// lastEnd stays 0 only when no tag matched, and then the whole text goes through
		// parseMentions.
		if (1 > lastEnd) {
			parseMentions(text)
		} else if (text.length > lastEnd) {
			parseMentions(text.subSequence(lastEnd, text.length).toString())
		}
		return this
	}

    /**
     * A failing tag prints its exception and leaves its text unstyled, since the text was appended
     * before the style.
     */
    fun applyTagSafely(c: String, pv: String) =  try {
    applyTag(c, pv)
} catch (e: Exception) {
    e.printStackTrace()
}

	// each "@name" becomes a link; "@title::link" also sets the link text
	fun parseMentions(input: CharSequence): XSpannable {
		if (!input.contains("@")) {
			appendText(input);
			return this
		}
		val m = simFinder.matcher(input)
		var last = 0
		while (m.find()) {
			val l = m.group(0) ?: "@"
			var link = l.substring(1)
			val label: String
			// For "@a::b" the label is "a" and the link "b"; in "@a::b::c" everything after the
			// second "::" is dropped.
			if (link.contains("::")) {
				val parts = link.split("::")
				label = parts[0]
				link = parts[1]
			} else {
				// Without "::" a fixed label is shown and the whole word after '@' is the link.
				label = "「按此檢視」"
			}
			appendText(input.subSequence(last, m.start()))
			appendText(label);
			applyLink(link)
			last = m.end()
		}
		appendText(input.subSequence(last, input.length))
		return this
	}
	companion object {
		fun CharSequence.xSpanView(ctx: Context): TextView? {
            // Returns null for text with no '@', '<' or ';', leaving plain text to the caller.
            return if(contains("@") || contains("<")|| contains(";")) {
                TextView(ctx).also { tv ->
				XSpannable().parseTags(this).applyTo(tv)
			}} else {
                null
            }
		}
		
		fun CharSequence.xTextView(ctx: Context): TextView {
			// Falls back to a plain TextView when there is nothing to parse.
			return this.xSpanView(ctx)
			?: TextView(ctx).also { tv -> tv.text= this}
		}
	}
}
