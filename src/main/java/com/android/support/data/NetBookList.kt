/*
 * Record of one book list: cover, description, gender, ids, tags, title and total.
 */
package com.android.support.data

/**
 * Every field has a default, so it builds with no arguments; ownerName alone is reassignable.
 */
data class NetBookList(
        val cover: String = "",
        val desc: String = "",
        val gender: Int = 0,
        val id: String = "",
        val ownerId: String = "",
        var ownerName: String = "匿名網友",
        val tags: String = "",
        val title: String = "",
        val total: Int = 0)
