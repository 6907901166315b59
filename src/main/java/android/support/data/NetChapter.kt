/*
 * Describes one chapter by id, name, url and vip flag; all four are required.
 */
package android.support.data

data class NetChapter(val cid: String,
                 val name: String,
                 val url: String,
                 val vip: Boolean)
