/*
 * Holds text and its metadata; content alone has no default and is mutable, so it must be passed
 * and may be replaced later.
 */
package android.support.data

data class NetContent(val chapterMaxPageIdx: Int = 0,
                 var content: String, val content_len: Int = 0,
                 val encoding: String = "", val floor_count: Int = 0,
                 val floors: List<Any>? = null, val image_count: Int = 0,
                 val url: String = "", val utc_timestamp: Long = 0L,
                 val version: Int = 0)
