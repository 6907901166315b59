/*
 * Describes one source with defaulted strings and counts; only novel is mutable, starts null, and
 * counts toward equality.
 */
package android.support.data

data class NSource(val sid: String = "", val name: String = "",
                   val source: String = "",
                   val uptime: Int = 0, val chapter: Int = 0,
                   val url: String = "", val nchapter: String = "",
                   var novel: NetNovel? = null)
