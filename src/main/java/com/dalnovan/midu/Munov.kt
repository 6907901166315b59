/*
 * Builds form bodies for a remote novel API and turns its JSON replies into book lists or chapter
 * content. Each search or fetch method fills a HashMap of string fields and posts it through
 * sendRequest. If that yields nothing usable, it posts once more through sendBackupRequest,
 * parsing each reply with Gson. genderName maps the numeric gender onto the channel value sent
 * with both searches.
 */
package com.dalnovan.midu

import com.google.gson.Gson
import okhttp3.ResponseBody
import unnamed.MiduModels
import unnamed.QueryEncoder
import unnamed.syncHttp

open class Munov {

    val genderNames = hashMapOf(1 to "boy", 2 to "girl")

    /**
     * 1 gives boy and 2 gives girl; any other value, such as 0, also gives boy.
     */
    fun genderName(gender: Int): String =
        genderNames[gender] ?: "boy"

    // ═══════════════════════════════════════════════════════════════
    //  Backup Switch — call when primary API fails
    // ═══════════════════════════════════════════════════════════════

    fun sendBackupRequest(qUrl:String,data:HashMap<String,Any>): ResponseBody?{
        // The map is encoded into a query string and handed to syncHttp as the request tag,
        // together with the post method and the given URL. Whatever body syncHttp returns,
        // possibly null, is passed straight back.
        val post = QueryEncoder.encode(data)
        return syncHttp {
            url = qUrl
            method = "post"
            tag = post
        }
    }

    /**
     * Builds the request exactly as sendBackupRequest does.
     */
    fun sendRequest(qUrl:String,data:HashMap<String,Any>): ResponseBody?{
        val post = QueryEncoder.encode(data)
        return syncHttp {
            url = qUrl
            method = "post"
            tag = post
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  HTTP 方法
    // ═══════════════════════════════════════════════════════════════

    fun searchChannelBooks(
        secondChannel: Int,
        status: Int,
        pageNo: Int,
        thirdChannel: Int,
        gender :Int
    ): List<MiduModels.BookItem>? {
        val bodyMap = HashMap<String, Any>()
        bodyMap["channel"] = genderName(gender)
        bodyMap["second_channel"] = secondChannel.toString()
        bodyMap["third_channel"] = thirdChannel.toString()
        bodyMap["status"] = status.toString()
        // The API page is zero-based: pageNo 1 sends 0, pageNo 3 sends 2, and zero or negative
        // values send 0.
        bodyMap["page"] = (if (pageNo > 0) pageNo - 1 else 0).toString()
        // Attempt 0 uses sendRequest and attempt 1 uses sendBackupRequest. A null body, a body
        // that fails to read or parse, or a reply with null items moves on to the next attempt,
        // and after both the method returns null.
        for (attempt in 0 until 2) {
            val body = when (attempt) {
                0 -> sendRequest("https://api.midukanshu.com/fiction/search/channel", bodyMap)
                else -> sendBackupRequest("https://api.midukanshu.com/fiction/search/channel", bodyMap)
            }
            // The try covers only reading and parsing the body; exceptions thrown by the request
            // calls themselves are not caught here.
            val response = try {
                body?.string()?.let { Gson().fromJson(it, MiduModels.SearchResponse::class.java) }
            } catch (e: Exception) {
                null
            }
            response?.items()?.let { return it }
        }
        return null

    }

    fun searchRankBooks(
        rankId: String,
        pageNo: Int,
        gender :Int
    ): List<MiduModels.BookItem>? {
        val bodyMap = HashMap<String, Any>()
        bodyMap["channel"] = genderName(gender)
        // rankId is sent unchanged, for example r_5 as built in AppMidu.books.
        bodyMap["second_rank_id"] = rankId
        // Same zero-based page conversion as the channel search.
        bodyMap["page"] = (if (pageNo > 0) pageNo - 1 else 0).toString()
        // Same two-attempt pattern as searchChannelBooks, against the rank endpoint.
        for (attempt in 0 until 2) {
            val body = when (attempt) {
                0 -> sendRequest("https://api.midukanshu.com/fiction/search/rank", bodyMap)
                else -> sendBackupRequest("https://api.midukanshu.com/fiction/search/rank", bodyMap)
            }
            val response = try {
                body?.string()?.let { Gson().fromJson(it, MiduModels.SearchResponse::class.java) }
            } catch (e: Exception) {
                null
            }
            response?.items()?.let { return it }
        }
        return null

    }

    fun fetchChapterContent(bookId: String, chapterId: String): String? {
        val bodyMap = HashMap<String, Any>()
        bodyMap["bookId"] = bookId
        // type and returnType are fixed values sent with every chapter request.
        bodyMap["type"] = "2"
        bodyMap["returnType"] = "1"
        bodyMap["chapterId"] = chapterId
        // Two attempts as in the searches: the first non-null chapters() value of a parsed
        // ChapterIndex is returned, otherwise null.
        for (attempt in 0 until 2) {
            val body = when (attempt) {
                0 -> sendRequest("https://api.midukanshu.com/resource/book/index", bodyMap)
                else -> sendBackupRequest("https://api.midukanshu.com/resource/book/index", bodyMap)
            }
            val response = try {
                body?.string()?.let { Gson().fromJson(it, MiduModels.ChapterIndex::class.java) }
            } catch (e: Exception) {
                null
            }
            response?.chapters()?.let { return it }
        }
        return null
    }
}
