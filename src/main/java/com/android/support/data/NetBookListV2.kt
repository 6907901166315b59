package com.android.support.data

/**
 * 书单列表
 *
 * @property items api数据
 * @property tags 标签数据，用于UI
 */
data class NetBookListV2(
        val items: List<NetBookList> = listOf(),
        val tags: List<NetLTag> = listOf(),
)
