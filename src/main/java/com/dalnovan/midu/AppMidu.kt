/*
 * Adapts the request helpers inherited from Munov to the ISource flows. catalog emits theme
 * entries whose uri carries act, id, type and pid as query parameters, and books parses that uri
 * back to choose a channel or rank search and emit each titled result as a Book2 pointing at a
 * detail URL. text pulls the book and chapter ids out of a chapter url and fetches its content.
 * chapters and search each emit a single empty list.
 */
package com.dalnovan.midu

import com.dalnovan.ISource
import com.dalnovan.catchIo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.fennorel.xcore.getIntParam
import org.fennorel.xcore.normalize
import org.fennorel.xcore.parseQuery
import unnamed.Book2
import unnamed.Catalog2
import unnamed.Chapter
import unnamed.ChapterText
import unnamed.MiduModels
import unnamed.SearchOptions
import unnamed.Tab

class AppMidu: Munov(), ISource {
    override val name = "藏書閣小說"

    fun itemUrl(act: Int, id: Int, type: Int, pid: Int): String {
        return "http://dum.book.com/dum/items?act=$act&id=$id&type=$type&pid=$pid"
    }

    fun buildDetailUrl(id: String, sid: String = "0"): String {
        return "http://dum.book.com/dum/detail?id=$id&sid=$sid"
    }

    // ═══════════════════════════════════════════════════════════════
    //  ISource 
    // ═══════════════════════════════════════════════════════════════

    override fun catalog(act:Int, tab: Tab?, opts: SearchOptions?): Flow<Catalog2> {
        return flow {
            // A missing tab selects theme 2. Id 1 picks the boy themes and any other value the
            // girl themes, and themeId also becomes act in each entry's uri.
            val themeId = tab?.id?.toInt() ?: 2
            val themes = if (themeId == 1) MiduModels.SearchResponse.boyThemes()
                         else MiduModels.SearchResponse.girlThemes()
            themes.forEach{(id,name)->emit(Catalog2(id.toString(),name,uri=itemUrl(themeId, id, 0, 1)))}
        }
    }
    override fun books(
        act:Int,
        channel: Any?,
        opts: SearchOptions?
    ): Flow<Book2> = if (opts?.searchSource == true)
        catchIo(sources(channel as? Book2))
    else flow {
        // Each guard ends the flow without emitting anything: when the channel is not a Catalog2,
        // when its uri is null, or when the query cannot be parsed.
        val catalog = channel as? Catalog2?: return@flow
        val url = catalog.uri?: return@flow
        val params = parseQuery(url) ?:return@flow
        val act = getIntParam(params,"act")
        val id = getIntParam(params,"id")
        val type = getIntParam(params,"type")
        val pid = getIntParam(params,"pid",0)
        // id packs three fields: for 0x01020003, txId is 1, gender is 2 and orderId is 3.
        val txId = id shr 24
        val gender = id shr 16 and 0xFF
        val orderId = id and 0xFFFF
        // act 0 runs a channel search and any other act a rank search. There the low four bits
        // name the rank and the remaining bits are passed as gender, so id 0x25 gives r_5 and 2.
        val list = if(act ==0) searchChannelBooks(gender,type,pid,orderId, txId) else {
            searchRankBooks("r_${id and 0xF}", pid, id shr 4)
        }

        // Items with an empty title are dropped, and a null subtitle, cover or author becomes an
        // empty string.
        list?.filter { it.title().isNotEmpty() }?.forEach { item ->
            emit(
                Book2(item.id(),item.title().normalize(),item.subtitle()?.normalize()?: "",
                    cover = item.cover()?.normalize()?:"",sid = item.sid(),
                    author = item.author()?.normalize()?:"",
                    uri = buildDetailUrl(item.id()), flags = 3L))
        }
    }


    override fun chapters(
        channel: Book2?,
        index:Int,
        opts: SearchOptions?
    ): Flow<List<Chapter>> {
        return flow {
            // Emits one empty list, not an empty flow.
            emit(emptyList())
        }
    }

    override fun text(
        channel: Chapter?,
        opts: SearchOptions?
    ): Flow<ChapterText> {
        return flow {
            if(channel == null)return@flow
            val url = channel.url?: return@flow
            // The url must contain /text/ followed by at least three slash-separated parts, or the
            // indexing throws. For .../text/123/x/456 the book id is 123 and the chapter id is
            // 456.
            val ids = url.split("/text/")[1].split("/")
            val text = fetchChapterContent(ids[0], ids[2])
            // A null fetch result ends the flow without emitting.
            val html = text?.normalize()?:return@flow
            emit(ChapterText(html = html))
        }
    }

    override fun search(
        act:Int,
        name: String,
        author: String?,
        opts: SearchOptions?
    ): Flow<List<Book2>> {
        return flow {
            emit(emptyList())
        }
    }
}
