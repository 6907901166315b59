/*
 * Text helpers: Chinese script conversion through one shared ChineseConverter, display-text forms
 * from org.fennorel.xcore, book title cleanup and MD5 hashing. Each is also offered under the
 * alias names callers use.
 */
package unnamed

import android.content.Context
import com.github.houbb.opencc4j.util.ZhConverterUtil
import java.security.MessageDigest
import org.fennorel.xcore.toDisplayText as xcoreDisplayText

/** Simplified and traditional Chinese, through opencc4j. */
class ChineseConverter private constructor() {
    /** toTraditional true: simplified to traditional; false: traditional to simplified. */
    fun convert(text: String, toTraditional: Boolean): String = if (toTraditional) zhtw(text) else zhcn(text)

    companion object {
        private val converter = ChineseConverter()

        // ctx is ignored, and every caller gets the same instance.
        @JvmStatic
        fun getInstance(ctx: Context?): ChineseConverter = converter

        @JvmStatic
        fun zhtw(text: String): String = if (text.isEmpty()) text else ZhConverterUtil.toTraditional(text)

        @JvmStatic
        fun zhcn(text: String): String = if (text.isEmpty()) text else ZhConverterUtil.toSimple(text)
    }
}

/** The same conversions under the names the screens use; auto and convert give the display form. */
object Strings {
    fun zhcn(text: String): String = ChineseConverter.zhcn(text)

    fun zhtw(text: String): String = ChineseConverter.zhtw(text)

    /**
     * auto and convert make the same call, so they always give the same result.
     */
    fun auto(text: String?): String = text.xcoreDisplayText()

    fun convert(text: String): String = text.xcoreDisplayText()
}

fun String?.toDisplayText(): String = xcoreDisplayText()

/** A book title without its marks: 《》 and the notes in brackets after it, e.g. "《山行》（全本）" gives "山行". */
fun String.normalizeTitle(): String =
    replace(Regex("[《》]"), "").replace(Regex("\\s*[（(【\\[][^）)】\\]]*[）)】\\]]"), "").trim()

/**
 * Each of the 16 digest bytes is written as two digits, with a negative byte as its unsigned
 * value, so the hash is always 32 characters.
 */
object HashUtils {
    /** Lower-case hex MD5 of the UTF-8 bytes. */
    @JvmStatic
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

/**
 * Top-level alias of HashUtils.md5.
 */
fun md5(text: String): String = HashUtils.md5(text)
