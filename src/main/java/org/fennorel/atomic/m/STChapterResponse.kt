/*
 * Wraps an STCHPDataWarp with a success flag that is held as a String, not a Boolean.
 */
package org.fennorel.atomic.m

data class STChapterResponse(val success: String, val data: STCHPDataWarp)
