/*
 * Thin text helpers that lead to a few conversions. Display forms go through toTraditionalChinese,
 * while search and source forms are trimmed and then go through toSimplifiedChinese. The rest
 * forward to md5Hash, parseQuery, getIntParam and timeAgo. Many names share one conversion, so
 * changing a conversion changes every name that uses it.
 */
package org.fennorel.xcore

import org.fennorel.atomic.decodeText

/*
 * Text forms used by the sources and screens. The display form is traditional Chinese (the UI's
 * script); the search and source forms are simplified Chinese, which the sites expect.
 */

fun String?.toDisplayText(): String = toTraditionalChinese(this)

fun String.convert(): String = toDisplayText()

fun String.cleanText(): String = trim().toDisplayText()

fun String.normalize(): String = trim().toDisplayText()

/** A text as a store sends it (decodeText), in display form; null when there is no text. */
fun normalizeText(text: String): String? = decodeText(text)?.takeIf { it.isNotBlank() }?.toDisplayText()

fun String?.toSourceText(): String = toSimplifiedChinese(this)

fun normalizeQuery(text: String): String = toSimplifiedChinese(text.trim())

/**
 * A null string becomes an empty key before conversion.
 */
fun String?.toSearchKey(): String = normalizeQuery(this ?: "")

fun String.toSearchKeyword(): String = normalizeQuery(this)

fun String.toKeyword(): String = normalizeQuery(this)

fun String?.toTraditionalChinese(): String = toTraditionalChinese(this)

fun String?.toSimplifiedChinese(): String = toSimplifiedChinese(this)

/**
 * Any Number is truncated to Int by toInt before timeAgo formats it.
 */
fun formatUpdateTime(time: Number): String = timeAgo(time.toInt())

/** A stable id for a URL: its md5. */
fun urlToId(url: String): String = url.md5Hash()

fun parseQuery(url: String?): Map<String, String>? = url?.parseQuery()

fun getIntParam(params: Map<String, String>, key: String, defv: Int = 0): Int = params.getIntParam(key, defv)
