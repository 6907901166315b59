/*
 * Fetches search results, rankings, channel listings, chapter lists and chapter text from the
 * store's HTTP API. Each public method fills a parameter map and posts it with sendRequest. If
 * that yields nothing usable, it tries once more with sendBackupRequest. Bodies are parsed into
 * MUData types with Gson. The chapter calls get a URL in data and read the payload from it with
 * XNet.
 */
package org.fennorel.atomic

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import org.fennorel.atomic.m.MUData
import unnamed.buildPostData
import unnamed.syncHttp
import android.os.http.XNet

open class Munov {

	fun getSearch(searchKey: String, page: Int = 0, channel: Int = 1): List<MUData.MUBook>? {
		val ckey = prepareKeyword(searchKey)
		val qUrl = "https://api.midukanshu.com/fiction/search/search"
		val params = HashMap<String, Any>()
		// Caller pages start at 1 and the API's at 0: page 3 sends "2", and page 0 or below sends
		// "0".
		val cpage = if (page > 0) page - 1 else 0
		params["channel"] = getChannelName(channel)
		params["keyword"] = ckey
		params["page"] = cpage.toString()
		// In this loop, i = 0 posts with sendRequest and i = 1 with sendBackupRequest. A null
		// body, a parse error or missing data moves on to the next try, and after both the method
		// returns null.
		for (i in 0..1) {
			var result: MUData.BooksResponse? = null
			val rsp = (if (i == 0) sendRequest(qUrl, params)
			else sendBackupRequest(qUrl, params)) ?: continue
			try {
				result = Gson().fromJson(rsp.string(), MUData.BooksResponse::class.java)
			} catch (_: Exception) {
			}
			if (result == null || result.data == null)
				continue // try again
			// data is non-null here, so this returns it, and an empty list also ends the tries.
			return result.data ?: return null
		}
		return null
	}

	fun getChapters(bookId: String, type: Int = 1, lastUpdatedTime: Int = 0): List<MUData.LChapter>? {
		val qUrl = "https://api.midukanshu.com/resource/book/check"
		val params = HashMap<String, Any>()
		params["bookId"] = bookId
		params["type"] = type.toString()
		params["lastUpdatedTime"] = lastUpdatedTime.toString()
		// The local TypeToken subclass keeps the generic List<LChapter> type at run time, so Gson
		// can build typed elements.
		class DummyType : TypeToken<List<MUData.LChapter>>() {}
		for (i in 0..1) {
			var result: MUData.CheckResponse? = null
			val rsp = (if (i == 0) sendRequest(qUrl, params)
			else sendBackupRequest(qUrl, params)) ?: continue
			try {
				result = Gson().fromJson(rsp.string(), MUData.CheckResponse::class.java)
			} catch (_: Exception) {
			}
			result?.data?.let {
				val data = it
				// The check response only gives a URL. Its content is read as UTF-8 and parsed as
				// a chapter array, and a null parse falls through to the next try.
				val ccontent = String(XNet.readBytes(data.url), Charsets.UTF_8)
				val clist: List<MUData.LChapter>? = Gson().fromJson<List<MUData.LChapter>>(ccontent, DummyType().type)
				if (clist != null)
					return clist
			}
		}

		return null
	}

	fun getRankBooks(rid: String, page: Int, channel: Int): List<MUData.MUBook>? {
		val qUrl = "https://api.midukanshu.com/fiction/search/rank"
		val params = HashMap<String, Any>()
		val cpage = if (page > 0) page - 1 else 0
		params["channel"] = getChannelName(channel)
		params["second_rank_id"] = rid
		params["page"] = cpage.toString()

		for (i in 0..1) {
			var result: MUData.BooksResponse? = null
			val rsp = (if (i == 0) sendRequest(qUrl, params)
			else sendBackupRequest(qUrl, params)) ?: continue
			try {
				result = Gson().fromJson(rsp.string(), MUData.BooksResponse::class.java)
			} catch (_: Exception) {
			}
			if (result == null || result!!.data == null)
				continue // try again
			return result!!.data ?: return null
		}

		return null
	}

	fun  searchBooks(secondChannel: Int, status: Int, page: Int, thirdChannel: Int, channel: Int): List<MUData.MUBook>? {
		val qUrl = "https://api.midukanshu.com/fiction/search/channel"
		val params = HashMap<String, Any>()
		val cpage = if (page > 0) page - 1 else 0
		params["channel"] = getChannelName(channel)
		params["second_channel"] = secondChannel.toString()
		params["third_channel"] = thirdChannel.toString()
		params["status"] = status.toString()
		params["page"] = cpage.toString()

		// This follows the same two-try flow as getRankBooks, with the filter numbers sent as
		// strings.
		for (i in 0..1) {
			var result: MUData.BooksResponse? = null
			val rsp = (if (i == 0) sendRequest(qUrl, params)
			else sendBackupRequest(qUrl, params)) ?: continue
			try {
				result = Gson().fromJson(rsp.string(), MUData.BooksResponse::class.java)
			} catch (_: Exception) {
			}
			if (result == null || result!!.data == null)
				continue // try again
			return result!!.data ?: return null
		}

		return null
	}

	fun fetchChapterContent(bookId: String, chapterId: String): String? {
		val qUrl = "https://api.midukanshu.com/resource/book/index"
		val params = HashMap<String, Any>()
		params["bookId"] = bookId
		params["type"] = 2.toString()
		params["returnType"] = 1.toString()
		params["chapterId"] = chapterId
		for (i in 0..1) {
			var result: MUData.CheckResponse? = null
			val rsp = (if (i == 0) sendRequest(qUrl, params)
			else sendBackupRequest(qUrl, params)) ?: continue
			try {
				result = Gson().fromJson(rsp.string(), MUData.CheckResponse::class.java)
			} catch (_: Exception) {
			}
			// Unlike getChapters, the text read from data.url is returned as it is, and the first
			// response with data ends the method.
			result?.data?.let {
				val data = it
				return String(XNet.readBytes(data.url), Charsets.UTF_8)
			}

		}

		return null
	}

	fun sendRequest(qUrl: String, data: HashMap<String, Any>): ResponseBody? {
		// buildPostData turns the map into the payload, which syncHttp gets as the tag of a POST
		// to qUrl. The body, or null, goes back to the caller's loop.
		val tag = buildPostData(data)
		return syncHttp {
			setUrl(qUrl)
			setMethod("post")
			setTag(tag)
		}
	}

	fun sendBackupRequest(qUrl: String, data: HashMap<String, Any>): ResponseBody? {
		val tag = buildPostData(data)
		return syncHttp {
			setUrl(qUrl)
			setMethod("post")
			setTag(tag)
		}
	}

	private val channelNames = hashMapOf(1 to "boy", 2 to "girl")
	/**
	 * Any channel other than 1 or 2, such as 0 or 3, falls back to "boy".
	 */
	fun getChannelName(i: Int): String {
		return channelNames[i] ?: "boy"
	}
}
