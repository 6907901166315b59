/*
 * Small status models for cached chapter lists and chapter text; every field has a default, so
 * each class has a no-argument constructor.
 */
package org.fennorel.atomic.m

/**
 * Cache meta file of a chapter list: base_datafile names the file holding the chapter data.
 */
data class StatusChapterMeta(val base_datafile: String = "")

data class StatusChapter(val chaptersCount: Int = 0)

/**
 * Status answered in place of a chapter's text when the site engine failed.
 */
data class StatusContent(val err: Boolean = false, val unexpected: Boolean = false)
