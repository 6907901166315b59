/*
 * Searches the book's site through the proxy for a given name; the converted text is returned, or
 * null when under 10 characters.
 */
package org.fennorel.atomic

class AuthorSearchCache(val novaler: Novaler,val name:String) : () -> String? {
    override fun invoke(): String? {
        return this.novaler.app.searchNovelsByAuthors(novaler.book.url,name)
                .let {
                    if (it.length >= 10) convertToTraditional(it, novaler.ctx)  else null
                }
    }
}
