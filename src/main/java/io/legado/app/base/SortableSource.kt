/*
 * Keeps per-source statistics, a success count and a bucketed response time keyed by source URL,
 * and sorts book sources by them. One lazily loaded shared map holds every record; it is read from
 * a serialized cache file and written back by saveRecords unless skipSave is set. An instance
 * binds to one record at construction. Callers must call markStart before recordElapsed, or the
 * elapsed time is measured from zero.
 */
package io.legado.app.base

import io.legado.app.App
import io.legado.app.data.entities.BookSource
import io.legado.app.utils.ObjectFile
import java.io.File
import java.io.Serializable

class SortableSource {
    private var record: SiteRecord? = null
    private var startTime: Long = 0

    data class SiteRecord(
        var ok: Int = 0,
        var error: Int = 0,
        var time: Long = 999
    ) : Serializable

    class TimeComparator : Comparator<BookSource> {
        override fun compare(a: BookSource, b: BookSource): Int {
            val ra: SiteRecord = getRecord(a.bookSourceUrl)
            val rb: SiteRecord = getRecord(b.bookSourceUrl)
            // Orders by ascending time. A source never timed keeps the default 999, which places
            // it between the 800 and 1200 buckets.
            return compareValues(ra.time, rb.time)
        }
    }

    class FallbackComparator(val comparator: Comparator<BookSource>) : Comparator<BookSource> {
        override fun compare(a: BookSource, b: BookSource): Int {
            var r = comparator.compare(a, b)
            if (r == 0) {
                val ra: SiteRecord = getRecord(a.bookSourceUrl)
                val rb: SiteRecord = getRecord(b.bookSourceUrl)
                // Ties are broken by descending ok count, so the source with more successes comes
                // first.
                r = compareValues(rb.ok, ra.ok)
            }
            return r
        }
    }

    constructor()

    constructor(source: BookSource) {
        record = getRecord(source.bookSourceUrl)
    }

    fun markStart() {
        startTime = System.currentTimeMillis()
    }

    fun recordElapsed() {
        record?.run {
            val h = System.currentTimeMillis() - startTime
            if (h < 1) return
            /**
             * Averages the new duration with the stored one. For example, stored 400 and h 1000
             * give 700, which is stored as 800.
             */
            time = bucketTime(1, if (time >= 1) (time + h) / 2 else h)
        }
    }

    /**
     * 将一段时间记录到对应的分区中
     */
    private fun bucketTime(max: Int, h: Long): Long {
        if (max != 1) return 999999
        return when (h) {
            in 1..400 -> 400L
            in 401..800 -> 800L
            in 801..1200 -> 1200L
            in 1201..1600 -> 1600L
            else -> 2000L
        }
    }

    fun recordSuccess(sid: String? = null) {
        // The no-arg constructor leaves record null, so calling without sid then counts nothing.
        val r = if (null == sid) record else getRecord(sid)
        if (null == r) {
            return
        }
        r.ok++
    }

    fun sortSources(items: List<BookSource>, ignore_duplication: Boolean): List<BookSource> {
        // HashSet.add returns false for a repeated URL, so only the first occurrence of each URL
        // is kept.
        val src = if (ignore_duplication) HashSet<String>().let { ha ->
            items.filterTo(ArrayList()) { ha.add(it.bookSourceUrl) }
        }
        else items
        return src.sortedWith(FallbackComparator(TimeComparator()))
    }

    companion object {
        var skipSave = false
        private val cacheFile = File(App.instance.filesDir, "se.bin")

        private fun readFromFile(): HashMap<String, SiteRecord>? {
            return if (cacheFile.exists()) ObjectFile<HashMap<String, SiteRecord>>(cacheFile).read() else null
        }

        fun getRecord(sid: String): SiteRecord {
            var r = sites[sid]
            // Stores the new default record in the map, so later changes made through the returned
            // object persist and are saved.
            if (r == null) sites[sid] = SiteRecord().apply { r = this }
            return r!!
        }

        private val sites: HashMap<String, SiteRecord> by lazy { readFromFile() ?: HashMap() }

        @JvmStatic
        fun saveRecords() {
            if (skipSave) return
            ObjectFile.write(sites, cacheFile)
        }
    }

}
