/*
 * Helpers for a book-site module. They copy a site config onto a Site record, turn Unix-second
 * timestamps into Chinese relative-time labels, parse dates and numbers out of strings, read typed
 * values from string maps, test cache age, and convert text between simplified and traditional
 * Chinese through a shared converter. The functions stand alone. JvmName wrappers expose a few of
 * them to Java callers under short names.
 */
package org.fennorel.atomic

import android.content.Context
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import org.fennorel.atomic.m.SiteConfig
import org.fennorel.cm.m.Site
import org.fennorel.xcore.normalizeQuery
import unnamed.AppContext
import unnamed.ChineseConverter

val numberFinder by lazy { "[0-9]+".toRegex() }

/**
 * sid is the file name up to its first dot, so "abc.json" gives "abc". act sets the sort value and
 * also the kind: a negative act gives kind 0, otherwise 1.
 */
fun Site.applySiteConfig(n: SiteConfig) {
    sid = n.file.split(".")[0]
    title = n.name
    url = n.url
    host = n.host
    tags = n.file
    ext1 = n.version
    sort = n.act
    kind = if (n.act < 0) 0 else 1
}

fun Int.toRelativeTime(desc: String) = formatRelativeTime(this, desc)

/**
 * The timestamp is in seconds, and values below 1000 count as unset. Units are checked from
 * largest to smallest, and the first one that diff strictly exceeds is used. For example, a diff
 * of 7200 is greater than 3600, which gives "2小時前". A future timestamp makes diff negative and
 * returns desc.
 */
fun formatRelativeTime(timestamp: Int, desc: String): String {
    return when {
        timestamp < 1000 -> desc
        else -> {
            val diff = System.currentTimeMillis() / 1000 - timestamp
            val units = listOf(
                31536000, // 年
                2592000, // 月
                604800, // 周
                86400, // 天
                3600, // 小时
                60, // 分钟
                1 // 秒
            )
            val names = listOf(
                "年",
                "月",
                "周",
                "天",
                "小時",
                "分鐘"
            )

            for (i in names.indices) {
                if (diff > units[i]) {
                    return "${diff / units[i]}${names[i]}前"
                }
            }
            // Anything above one second counts as "just now"; otherwise the caller's text is kept
            if (diff > units[6]) "剛剛" else desc
        }
    }
}

/**
 * With a format, SimpleDateFormat parses in the default time zone. Without one, the text must
 * match Timestamp.valueOf's "yyyy-mm-dd hh:mm:ss" form. The result is epoch seconds truncated to
 * Int, and any parse failure yields 0.
 */
fun String.parseTimestamp(format: String? = null): Int {
    return try {
        when {
            !format.isNullOrEmpty() -> (SimpleDateFormat(format).parse(this) as Date).time / 1000
            else -> Timestamp.valueOf(this).time / 1000
        }.toInt()
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }
}

/**
 * Takes the first run of digits, so "第12章" gives 12. A run too long for an Int also falls back to
 * default.
 */
fun String.parseFirstNumber(default: Int): Int {
    return numberFinder.find(this)?.value?.toIntOrNull()?:default
}

/**
 * default applies only to a missing key. A present value that is not numeric throws
 * NumberFormatException.
 */
fun Map<String, String>.getIntOrDefault(key: String, default: Int = 0): Int {
    return this[key]?.toInt() ?: default
}

fun Map<String, String>.getStringOrDefault(key: String, defv: String = ""): String {
    return this[key] ?: defv
}

/**
 * The receiver is an epoch time in milliseconds and duration is in seconds. The cache stays fresh
 * while the elapsed time is strictly less than duration.
 */
fun Long.isCacheFresh(duration: Long): Boolean {
    return duration * 1000 > System.currentTimeMillis() - this
}

/**
 * The boolean passed to convert selects the direction: false here gives simplified, true in the
 * function below gives traditional.
 */
fun String.convertToSimplified(ctx: Context = AppContext.get()): String {
    return ChineseConverter.getInstance(ctx).convert(this, false)
}

fun String.convertToTraditional(ctx: Context = AppContext.get()): String {
    return ChineseConverter.getInstance(ctx).convert(this, true)
}

@JvmName("isFresh")
fun isCacheFresh(time: Long, duration: Long) = time.isCacheFresh(duration)

@JvmName("toTraditional")
fun convertToTraditional(text: String, ctx: Context) = text.convertToTraditional(ctx)

/** A title or author for comparing: simplified, lower case, without spaces or punctuation. */
fun normalize(text: String) = normalizeQuery(text).lowercase().replace(Regex("[\\s\\p{P}\\p{S}]+"), "")

/** A search key as the midu API takes it: trimmed, in simplified Chinese. */
fun prepareKeyword(key: String) = normalizeQuery(key)

fun String?.orDefault(): String = this ?: ""
