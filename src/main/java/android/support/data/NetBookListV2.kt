/*
 * Pairs list entries with their tags, and both default to empty lists.
 */
package android.support.data

data class NetBookListV2(val items: List<NetBookList> = emptyList(), val tags: List<NetLTag> = emptyList())
