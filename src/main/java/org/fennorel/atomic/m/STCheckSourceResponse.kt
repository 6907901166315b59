/*
 * Wraps an STSource with a String success flag, the same shape as STChapterResponse.
 */
package org.fennorel.atomic.m

data class STCheckSourceResponse(val success: String, val data: STSource)
