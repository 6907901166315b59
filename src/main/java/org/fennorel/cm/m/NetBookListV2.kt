package org.fennorel.cm.m

/**
 * 片單列表
 */
data class NetBookListV2(
    val items: List<NetBookList> = listOf(),
    val tags: List<NetLTag> = listOf()
)
