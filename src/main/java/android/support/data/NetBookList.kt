/*
 * Describes one list entry with every field defaulted; ownerName alone is mutable and starts as a
 * fixed non-empty placeholder rather than an empty string.
 */
package android.support.data

data class NetBookList(val cover: String = "",
                       val desc: String = "", val gender: Int = 0,
                       val id: String = "", val ownerId: String = "",
                       var ownerName: String = "匿名網友",
                       val tags: String = "", val title: String = "", val total: Int = 0)
