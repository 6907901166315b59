/*
 * Keeps expiring text entries as files under the app cache directory. initialize must run before
 * any other call, or the file lookup fails.
 */
package unnamed

import android.content.Context
import java.io.File

/**
 * A small disk cache of texts, one file per key: the first line holds the entry's expiry time in
 * ms (0 never expires), the rest its text. An expired entry is still returned by get, so a caller
 * can fall back on it; isExpired tells. Past maxBytes the oldest files go first.
 */
class CacheStore private constructor() {
    private var dir: File? = null
    private var maxBytes = 0L

    fun initialize(ctx: Context, maxBytes: Int) {
        dir = File(ctx.cacheDir, "cachestore").apply { mkdirs() }
        this.maxBytes = maxBytes.toLong()
    }

    private fun file(key: String) = File(requireNotNull(dir) { "CacheStore is not initialised" }, key)

    /**
     * Drops the expiry line and returns the rest, expired or not; a missing file gives null.
     */
    fun get(key: String, type: Class<String>): String? = file(key).takeIf { it.exists() }?.readText()?.substringAfter('\n')

    fun isExpired(key: String): Boolean {
        val f = file(key)
        if (!f.exists()) return true
        // A first line that is not a number counts as 0, which never expires.
        val until = f.bufferedReader().use { it.readLine() }?.toLongOrNull() ?: 0
        return until != 0L && System.currentTimeMillis() > until
    }

    fun put(key: String, value: String) = write(key, value, 0)

    fun putWithTtl(key: String, value: String, ttlMillis: Long) = write(key, value, System.currentTimeMillis() + ttlMillis)

    @Synchronized
    private fun write(key: String, value: String, until: Long) {
        dir!!.mkdirs()
        file(key).writeText("$until\n$value")
        // Files are deleted oldest-modified first until the total is within maxBytes, never the
        // one just written. With maxBytes 100 and files of 60, 50 and a new 30, the 60 goes and 80
        // remains.
        val files = dir!!.listFiles()?.sortedBy { it.lastModified() } ?: return
        var total = files.sumOf { it.length() }
        for (f in files) {
            if (total <= maxBytes || f.name == key) continue
            total -= f.length()
            f.delete()
        }
    }

    companion object {
        private val instance = CacheStore()

        @JvmStatic
        fun getInstance() = instance
    }
}
