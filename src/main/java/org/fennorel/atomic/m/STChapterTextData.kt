/*
 * Carries the same String fields as STChapter plus content, so one record holds both the chapter's
 * fields and its text.
 */
package org.fennorel.atomic.m

data class STChapterTextData(
    val id: String,
    val bookid: String,
    val sourceid: String,
    val sort: String,
    val updateTime: String,
    val sourceUrl: String,
    val name: String,
    val countNum: String,
    val status: String,
    val content: String
)
