/*
 * Holds one chapter's id, name, url and whether it is flagged vip.
 */
package org.fennorel.cm.m

data class NetChapter(
    val cid: String,
    val name: String,
    val url: String,
    val vip: Boolean
)
