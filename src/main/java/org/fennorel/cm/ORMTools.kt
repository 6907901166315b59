/*
 * Syncs local data with the server at Config.baseUrl, where kinds maps each category name to its
 * numeric type. Uploads read rows from ORMdb, skip null or empty results, and post them as JSON
 * from a background block. Downloads fetch by type and hand the response to a parser that calls
 * sync() on each item.
 */
package org.fennorel.cm

import com.google.gson.Gson
import okhttp3.RequestBody
import org.fennorel.cm.khttp.defaultMediaType
import org.fennorel.cm.khttp.http
import org.fennorel.cm.m.Marks
import org.fennorel.cm.m.Share
import org.jetbrains.anko.doAsync

object ORMTools {


    /**
     * Used by both directions; a name absent here makes uploadItems send nothing.
     */
    val kinds by lazy {
        hashMapOf("bookmarks" to 1, "bookshelf" to 2, "setting" to 3, "readlog" to 4)
    }


    /**
     * Fetches with the kind's number as t, e.g. "bookshelf" gives t=2, and passes the success
     * string to fn.
     */
    fun download(act: String, fn: (String) -> Unit) {
        val type = kinds[act]
        val mUrl = "${Config.baseUrl}/sync?act=9101&t=$type"
        http {
            url = mUrl
            method = "get"
            onSuccess = fn
        }
    }

    fun syncAll() {
        uploadBookshelf()
        uploadBookmarks()
        uploadSetting()
        uploadReadLog()
    }

    /** Restores what syncAll sent: shelf and read log into their shelves, bookmarks, settings. */
    fun downloadAll() {
        // Both parse into Book; the two parsers differ only in the system value they stamp.
        download("bookshelf", BookshelfSync)
        download("readlog", LogsSync)
        downloadBookmarks()
        downloadSetting()
    }

    fun uploadBookshelf() {
        val bookshelf = ORMdb.get().bookshelf()
        bookshelf?.let {
            uploadItems("bookshelf", it)
        }
    }

    fun uploadReadLog() {
        val logs = ORMdb.get().readLog(50)
        logs?.let {
            uploadItems("readlog", it)
        }
    }

    fun uploadBookmarks() {
        val marks = ORMdb.get().marks()
        marks?.let {
            uploadItems("bookmarks", it)
        }
    }

    fun uploadSetting() {
        val share = ORMdb.get().daos().shareDao?.loadAll()
        share?.let {
            uploadItems("setting", it)
        }
    }

    /**
     * Serializes and posts inside doAsync, so callers return at once; a non-empty bookmarks list
     * goes out with header type 1.
     */
    fun uploadItems(name: String, items: List<Any>) {
        if (items.isEmpty()) {
            return
        }
        doAsync {
            kinds[name]?.let {
                val gson = Gson()
                postRequest("9101", it, gson.toJson(items))
            }
        }
    }

    /**
     * The kind number travels in a type header, and the empty onSuccess discards the reply.
     */
    fun postRequest(act: String, type: Int, body: String) {
        val mUrl = "${Config.baseUrl}/sync?act=$act"
        http {
            url = mUrl
            method = "post"
            headers = hashMapOf("type" to type.toString())
            this.body = RequestBody.create(defaultMediaType(), body)
            onSuccess = { }
        }
    }

    fun downloadBookmarks() {
        download("bookmarks") {
            val gson = Gson()
            val marks = gson.fromJson<Any>(it, MarksTypeToken().type) as? List<Marks>
            marks?.forEach { mark ->
                mark.sync()
            }
        }
    }

    fun downloadSetting() {
        download("setting") {
            val gson = Gson()
            val share = gson.fromJson<Any>(it, SettingTypeToken().type) as? List<Share>
            share?.forEach { setting ->
                setting.sync()
            }
        }
    }

}
