/*
 * Plain holders for server JSON with no behavior of their own. Every property has a default, so
 * each class also gets a no-argument constructor. A value built with no arguments holds empty
 * strings, zeros, null or empty lists.
 */
package org.fennorel.cm.m

/**
 * 书单中的一本书 (server JSON); last is the newest chapter's title.
 */
data class NetLItem(
    val id: String = "",
    val title: String = "",
    var author: String? = null,
    val intro: String = "",
    val cover: String = "",
    val url: String = "",
    val category: String = "",
    val last: String = "",
    val comment: String = "",
    val chapter: Int = 0,
    val status: Int = 0,
    val uptime: Int = 0
)

/**
 * 书单标签: title is shown; ext, when not empty, is what the tag looks up instead of the title.
 */
data class NetLTag(val title: String = "", val ext: String = "")

/**
 * 分类书库: items holds one [type id, name] pair per kind.
 */
data class CStoCat(val name: String = "", val items: List<List<Any>> = emptyList())

/**
 * 新版本: name lists the packages [n] that carry the update with their version [v]; noe holds
 * the flags 1, 2, 4, 8 (over 999 skips the check).
 */
data class NewVersion(
    val noe: Int = 0,
    val name: List<com.android.support.data.VName> = emptyList(),
    val title: String = "",
    val message: String = "",
    val gid: String? = null,
    val limit: Int = 0
)

/**
 * These aliases give the two support-library types names in this package.
 */
typealias EventMsg = com.android.support.data.EventMsg
typealias NetContent = com.android.support.data.NetContent
