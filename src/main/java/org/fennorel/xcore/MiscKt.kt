/*
 * Top-level helpers: timestamp, query-string and number parsing, URL encoding, relative-time
 * labels, dp-to-pixel conversion, Chinese script conversion through ChineseConverter, and MD5
 * through HashUtils. The lazy values are built once on first use and then shared.
 */
package org.fennorel.xcore

import android.content.Context
import android.util.DisplayMetrics
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.concurrent.Executors
import java.util.regex.Pattern
import unnamed.ChineseConverter
import unnamed.ContextHolder
import unnamed.HashUtils

val circledDigits = setOf(
    '\u2460',
    '\u2461',
    '\u2462',
    '\u2463',
    '\u2464',
    '\u2465',
    '\u2466',
    '\u2467',
    '\u2468',
    '\u2469'
)

/**
 * Two worker threads shared by all callers, created on first access.
 */
val executorService by lazy { Executors.newFixedThreadPool(2) }

/**
 * Returns Unix seconds. A null or empty format uses Timestamp.valueOf, which expects the
 * yyyy-mm-dd hh:mm:ss form. Any parse error is printed and 0 is returned.
 */
inline fun String.parseTimestamp(format:String?): Int {
    try {
        if (format != null && format.isNotEmpty()){
            return (SimpleDateFormat(format).parse(this).time / 1000).toInt()
        }
        return (Timestamp.valueOf(this).time /1000).toInt()
    } catch (e:Exception) {
        e.printStackTrace()
    }
    return 0
}

val chineseRegex by lazy { Pattern.compile("[\u4e00-\u9fa5]").toRegex() }

inline fun String.urlEncode(): String {
    return try {
        URLEncoder.encode(this, "UTF-8")
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        this
    }
}

inline fun Map<String, String>.getIntParam(key: String, defv: Int = 0): Int {
    // toInt throws on a non-numeric value; defv is used only for a missing key.
    return this[key]?.toInt() ?: defv
}

inline fun Map<String, String>.getStringParam(key: String, defv: String = ""): String {
    return this[key] ?: defv
}

fun toTraditionalChinese(chs: String?, ctx: Context = ContextHolder.get()): String {

    return if (chs != null && chs.isNotEmpty()) {
        ChineseConverter.zhtw(chs)
    } else ""
}

fun String.parseQuery(): Map<String, String> {
    val map = HashMap<String, String>()
    if (isEmpty()) return map
    if (!contains("?")) return map
    // Only the text between the first and any second '?' is read. Values are not URL-decoded. e.g.
    // "a?x=1&y&z=2=3" gives {x=1, z=2}, because a pair without '=' is skipped and a value is cut
    // at a second '='.
    val qs = split("?")[1].split("&")
    qs.forEach {
        val pairs = it.split("=")
        pairs.getOrNull(0)?.let { key ->
            pairs.getOrNull(1)?.let { value ->
                map[key] = value
            }
        }
    }
    return map
}

inline fun timeAgo(time: Int, def: String = "無"): String {
    // Values under 1000 are treated as unset.
    if (time < 1000) return def
    val ago = System.currentTimeMillis() / 1000 - time
    val mills = arrayOf(365 * 24 * 3600, 30 * 24 * 3600, 7 * 24 * 3600, 24 * 3600, 3600, 60, 1)
    // Uses the largest unit the age strictly exceeds, with integer division; e.g. 7200 s gives 2
    // hours, and exactly 3600 s gives 60 minutes. Ages of 1 s or less, or in the future, return
    // def.
    when {
        ago > mills[0] -> return "${(ago / mills[0])}年前"
        ago > mills[1] -> return "${(ago / mills[1])}月前"
        ago > mills[2] -> return "${(ago / mills[2])}周前"
        ago > mills[3] -> return "${(ago / mills[3])}天前"
        ago > mills[4] -> return "${(ago / mills[4])}小時前"
        ago > mills[5] -> return "${(ago / mills[5])}分鐘前"
        ago > mills[6] -> return "剛剛"
    }
    return def;
}

/**
 * Integer math truncates; e.g. 10 dp at 480 dpi gives 10 * 480 / 160 = 30.
 */
fun Context.dpToPx(dp: Int): Int = dp * resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT

val numberFinder by lazy { Regex("[0-9]+") }

/**
 * Parses the first run of digits, so "ch12-3" gives 12; a run too long for Int gives defv.
 */
inline fun String.extractNumber(defv: Int): Int {
    val result = numberFinder.find(this, 0)
    return result?.value?.toIntOrNull() ?: defv
}

inline fun toSimplifiedChinese(chs: String?, ctx: Context = ContextHolder.get()): String {
    // Unlike toTraditionalChinese, an empty string still goes to the converter.
    return if (chs != null) {
        ChineseConverter.zhcn(chs)
    } else ""
}

inline fun String.md5Hash(): String {
    return HashUtils.md5(this)
}
