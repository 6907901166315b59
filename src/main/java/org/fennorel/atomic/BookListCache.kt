/*
 * Fetches page n of a novel list URL through the proxy; the converted text is returned, or null
 * when under 10 characters.
 */
package org.fennorel.atomic

class BookListCache(private val novaler: Novaler, private val url: String, private val n: Int) : () -> String? {
    override fun invoke(): String? {
        return this.novaler.app.getNovelList(this.url, this.n)
                .let {
                    if (it.length < 10) null else convertToTraditional(it, novaler.ctx)
                }
    }
}
