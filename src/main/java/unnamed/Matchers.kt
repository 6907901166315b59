/*
 * Compares search hits against a wanted title and author, and pulls chapter text out of a page
 * with a site's regex rule.
 */
package unnamed

import org.fennorel.atomic.normalize

object Matchers {
    /** Takes a normalized title and author; a hit matches when its own normalized forms equal them (any author when none is given). */
    class NameMatcher(private val name: String, private val author: String) {
        /**
         * The constructor's values are compared as given, so they must already be normalized; only
         * the hit's side is normalized here.
         */
        fun matches(name: String, author: String) =
            normalize(name) == this.name && (this.author.isEmpty() || normalize(author) == this.author)
    }
}

/** Chapter text out of a page by a site's rule. */
object ContentCleaner {
    /**
     * The first match of regContent (its group 1 when it has one), line breaks kept, tags and
     * the listed words dropped; null when the rule finds nothing.
     */
    fun clean(html: String, regContent: String, illegalWords: Array<String>?): String? {
        val m = Regex(regContent, setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE)).find(html) ?: return null
        // If the rule has a group that took no part in the match, group 1 is "" and the result is
        // "", not null.
        var text = (m.groupValues.getOrNull(1) ?: m.value)
            .replace(Regex("<br\\s*/?>|</p>", RegexOption.IGNORE_CASE), "\n")
            .replace(Regex("<[^>]+>"), "")
            .replace("&nbsp;", " ")
        illegalWords?.forEach { text = text.replace(it, "") }
        return text.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")
    }
}
