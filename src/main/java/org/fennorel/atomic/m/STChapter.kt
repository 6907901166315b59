/*
 * Describes one chapter record; every field, including sort and countNum, is held as a String.
 */
package org.fennorel.atomic.m

data class STChapter(
    val id: String,
    val bookid: String,
    val sourceid: String,
    val sort: String,
    val updateTime: String,
    val sourceUrl: String,
    val name: String,
    val countNum: String,
    val status: String
)
