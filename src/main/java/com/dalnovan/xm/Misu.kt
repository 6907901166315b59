/*
 * Loads a book's details, table of contents and chapter text from a remote JSON API and emits them
 * as Book2, Chapter lists and TextContent through flows. Requests for book details and the table
 * of contents go through fixUrl, which encodes the path after apiPath with Codec before calling
 * fetch. The readBody override decodes encoded bodies into text so that Gson can parse them.
 * resolveBookId chooses the id for both requests, and catalog and books emit nothing.
 */
package com.dalnovan.xm

import com.dalnovan.Parser
import com.google.gson.Gson
import okhttp3.Request
import okhttp3.Response
import unnamed.Book2
import com.dalnovan.xm.m.BookDto
import unnamed.Catalog2
import unnamed.Chapter
import unnamed.Codec
import unnamed.Encodings
import unnamed.Flow
import unnamed.Session
import unnamed.Tab
import unnamed.TextContent
import unnamed.flow

/**
 * Parser for 美書網, backed by the apv.noveltwo.com API.
 */
class Misu : Parser() {
    override val name: String = "美書網"
    private val enabled: Boolean = true
    private val apiPath: String = "/v3/" // The part of URL that should NOT be encrypted
    private val baseUrl: String = "http://apv.noveltwo.com/v3"

    private fun fixUrl(url: String): String? {
        // Find apiPath and only encrypt the part after it
        val parts = url.split(apiPath)
        return fetch(parts[0] + apiPath + Codec.encode(parts[1]))
    }

    override fun readBody(response: okhttp3.Response): String {
        // This is only the subtype, so "application/octet-stream" gives "octet-stream".
        val contentType = response.body?.contentType()?.subtype
        // Bodies without a content type or with an octet-stream type are encoded
        if (contentType == null || contentType.startsWith("octet")) {
            // A null body falls back to the parent's reading.
            val bytes = response.body?.bytes() ?: return super.readBody(response)
            return String(Codec.decode(bytes), Encodings.charset)
        }
        return super.readBody(response)
    }

    /**
     * resid is checked before url, so url is used only when resid does not start with "urn". If
     * neither does, the exception fails the calling flow.
     */
    private fun resolveBookId(novel: Book2): String {
        return if (novel.resid.startsWith("urn")) {
            novel.resid
        } else if (novel.url.startsWith("urn")) {
            novel.url
        } else {
            throw Exception("book id error")
        }
    }

    override fun catalog(
        index: Int,
        tab: Tab?,
        session: Session
    ): Flow<Catalog2> = flow {
        // No catalog is offered for this source
    }

    override fun books(
        index: Int,
        any: Any?,
        session: Session
    ): Flow<Book2> = flow {
        // No book list is offered for this source
    }

    override fun fullBook(novel: Book2?, session: Session): Flow<Book2> = flow {
        // A null book ends the flow without emitting anything.
        if (novel == null) return@flow
        val id = resolveBookId(novel)
        val url = "$baseUrl/book/$id"
        val json = fixUrl(url)
        json?.let {
            val res = Gson().fromJson(it, BookDto.BookDetail::class.java)
            // A null parse result emits nothing.
            res?.let { d -> emit(d.toNovel()) }
        }
    }

    override fun text(chapter: Chapter?, session: Session): Flow<TextContent> = flow {
        if (chapter == null) return@flow
        // Content fetch uses a specific pattern for Misu v2/C/
        val url = "http://apv.noveltwo.com/v2/C/" + chapter.url
        // The chapter link is appended as it is, without going through fixUrl's encoding.
        val request = Request.Builder().url(url)
        val content = sendWithFallback(request.build())
        content?.let {
            emit(TextContent(content = it))
        }
    }

    override fun chapters(
        novel: Book2?,
        index: Int,
        session: Session
    ): Flow<List<Chapter>> = flow {
        if (novel == null) return@flow
        // Numbering counts only titled entries, so titles "A", "", "B" get numbers 1 and 2.
        var current = 0
        val id = resolveBookId(novel)
        // miss uses MixTocResponse
        val url = "$baseUrl/mix-atoc/$id?last=0&source=&c=0&view=chapters"
        val json = fixUrl(url)
        val ch = mutableListOf<Chapter>()
        json?.let {
            val res = Gson().fromJson(it, BookDto.MixTocResponse::class.java)
            res?.mixToc?.let { toc ->
                val prefix = toc.book
                toc.chapters.forEach { c ->
                    if (c.title?.isNotEmpty() == true) {
                        current++
                        ch.add(Chapter(c.link, current, c.title, prefix + "/" + c.link))
                    }
                }
                // All chapters are emitted as one list, and an empty list is not emitted.
                if (ch.isNotEmpty()) emit(ch)
            }
        }
    }
}
