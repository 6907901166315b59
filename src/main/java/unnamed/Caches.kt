/*
 * Holds two string stores: CacheManager, backed by private SharedPreferences files, and
 * ExpiringDiskCache, with one file per key and an optional expiry file beside it.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import java.io.File

/** Named caches of strings the server can fill (command 110): "cache", or "cache_" + zone. */
class CacheManager private constructor(private val sp: SharedPreferences) {
    fun getString(key: String): String? = sp.getString(key, null)

    /** A number kept under key, 0 when there is none. */
    fun getInt(key: String): Int = getString(key)?.toIntOrNull() ?: 0

    /**
     * apply writes to disk in the background; the new value is readable at once.
     */
    fun put(key: String, value: String) = sp.edit().putString(key, value).apply()

    companion object {
        fun defaultInstance() = withId("")

        // An empty zone means the file "cache", and zone x means "cache_x". Each call makes a new
        // wrapper over the same preferences.
        fun withId(zone: String) = CacheManager(AppContext.get()
            .getSharedPreferences(if (zone.isEmpty()) "cache" else "cache_$zone", Context.MODE_PRIVATE))
    }
}

/**
 * Strings kept on disk, one file per key, with an optional expiry time beside it (key.t); when the
 * files pass maxBytes, the least recently written go first.
 */
class ExpiringDiskCache private constructor() {
    /**
     * Until open runs, files go under the working directory ".".
     */
    private var dir = File(".")
    private var maxBytes = 0L

    fun open(dir: File, maxBytes: Long) {
        this.dir = dir.apply { mkdirs() }
        this.maxBytes = maxBytes
    }

    fun <T> get(key: String, type: Class<T>): T? = File(dir, key).takeIf { it.exists() }?.let { type.cast(it.readText()) }

    /**
     * No expiry file means the entry never expires.
     */
    fun isExpired(key: String): Boolean =
        File(dir, "$key.t").let { it.exists() && it.readText().toLong() < System.currentTimeMillis() }

    fun put(key: String, value: String) {
        // A plain put drops any earlier expiry, so the entry stops expiring.
        File(dir, "$key.t").delete()
        write(key, value)
    }

    fun putWithExpiry(key: String, value: String, ttlMs: Long) {
        File(dir, "$key.t").writeText((System.currentTimeMillis() + ttlMs).toString())
        write(key, value)
    }

    private fun write(key: String, value: String) {
        File(dir, key).writeText(value)
        var total = dir.listFiles()!!.sumOf { it.length() }
        // Expiry files count toward the total, but only data files are removed, oldest first, each
        // taking its expiry file along. The file just written is kept.
        for (f in dir.listFiles { f -> !f.name.endsWith(".t") }!!.sortedBy { it.lastModified() }) {
            if (total <= maxBytes || f.name == key) continue
            total -= f.length()
            f.delete()
            File(dir, f.name + ".t").delete()
        }
    }

    companion object {
        private val cache = ExpiringDiskCache()

        fun getInstance() = cache
    }
}
