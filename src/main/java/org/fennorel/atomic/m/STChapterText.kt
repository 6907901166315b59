/*
 * Wraps STChapterTextData with an Int ok field, unlike the String success flags in the response
 * types.
 */
package org.fennorel.atomic.m

data class STChapterText(
    val ok: Int,
    val data: STChapterTextData
)
