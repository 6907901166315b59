/*
 * Novaler serves novel listings, search results, chapter lists and chapter text for the book or
 * site named by book.url. For each call it uses either the NovProxy in app, when app.isLocal()
 * holds, or HTTP endpoints under the AppConfig hosts. Most network reads go through cached, which
 * stores responses longer than 50 characters in one shared CacheStore, keyed by the MD5 of a URL
 * or key string. Chapter lists and chapter text are saved instead as JSON files in cacheHome. Set
 * mode before app is first read, because the proxy is built lazily from it.
 */
package org.fennorel.atomic

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import android.os.http.XNet
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.fennorel.atomic.m.KindConfig
import org.fennorel.atomic.m.SearchNetNovel
import org.fennorel.atomic.m.SiteCat
import org.fennorel.atomic.m.SiteConfig
import org.fennorel.atomic.m.StatusChapter
import org.fennorel.atomic.m.StatusChapterMeta
import org.fennorel.atomic.m.StatusContent
import org.fennorel.cm.m.CStoCat
import org.fennorel.cm.m.NSource
import org.fennorel.cm.m.NetBookListV2
import org.fennorel.cm.m.NetChapter
import org.fennorel.cm.m.NetContent
import org.fennorel.cm.m.NetLItem
import org.fennorel.cm.m.NetNovel
import org.fennorel.cm.m.toMd5
import unnamed.AppConfig
import unnamed.AppContext
import unnamed.CacheStore
import unnamed.ChineseConverter
import unnamed.syncHttp

/**
 * book.url decides both the cache directory and the proxy target, and ctx is the context used for
 * Chinese conversion.
 */
class Novaler(
        val ctx: Context,
        val book: NetNovel) {
    /** For the site or book at target. */
    constructor(ctx: Context, target: String) : this(ctx, NetNovel(url = target))

    /**
     * The placeholders are type, query, author and page, in that order. search passes type 1 and
     * getByTags passes type 2, and both URL-encode their text as UTF-8.
     */
    private val searchFormat = AppConfig.apiHost + "/book/fuzzysearch?t=%d&query=%s&author=%s&p=%d"
    /**
     * Each book gets its own directory under cacheRoot, named by the MD5 of book.url and created
     * on first access. Chapter and content files for that book all go here.
     */
    val cacheHome: File by lazy {
        val f = File(AppConfig.cacheRoot, toMd5(book.url))
        if (!f.exists())
            f.mkdirs()
        f
    }

    /**
     * The proxy is built once, on first access, from whatever mode holds at that moment. Later
     * changes to mode do not reach it.
     */
    val app: NovProxy by lazy {
        NovProxy(ctx, book.url, mode)
    }

    private val bookListItemsType = BookListItemListType().type
    private val chapterListType = CatalogListType().type

    private val kindListType = KindNovelListType().type

    /**
     * Read only when app is first built. create3 sets it right after construction, which keeps
     * that order.
     */
    var mode = 0

    /**
     * Catalog JSON is kept with a ttl of 10*60*60. A response under 10 characters counts as no
     * data, and when no text comes back at all the method returns null.
     */
    fun getStoCatalogs(): List<CStoCat>? {
        val topUrl = AppConfig.configHost + "/cs/subcatlogv3.json"
        val s = cached(topUrl, 10 * 60 * 60) {
            val bs = XNet.readBytes(topUrl)
            val ret = String(bs)
            if (ret.length < 10) null else ret
        }
        if (s != null) {
            return Gson().fromJson(s, chapterListType)
        }
        return null
    }

    fun getStoKindList(cid: String, tid: String, state: String, pageNo: Int): List<NetNovel>? {
        val topUrl = AppConfig.apiHost + "/ks?c=$cid&t=$tid&s=$state&p=$pageNo"
        val s = cached(topUrl, 10 * 60 * 60) {
            (syncHttp { setUrl(topUrl) }?.string() ?: "")
                .let {
                    if (it.length < 10) null else it
                }
        }
        if (s != null) {
            return Gson().fromJson(s, kindListType)
        }
        return null
    }

    @Throws(MalformedURLException::class)
    fun getChapters(url: String, flag: Int): List<NetChapter>? {
        // The file name combines the MD5 of url with flag, so each url and flag pair keeps its own
        // saved copy.
        val f = File(cacheHome, "chapters-" + toMd5(url) + "-" + flag)
        // A non-empty fresh list is saved and returned. A null or empty list falls back to the
        // last saved copy, if there is one.
        app.getChapterList(url, flag).let {
            if (it != null && it.isNotEmpty()) {
                val ret = Gson().toJson(it)
                if (ret != null)
                    f.writeText(ret)
                return it
            }
        }
        if (f.exists())
            return readChapters(f)
        return null
    }

    fun getKindList(cid: String, tid: String, state: String, pageNo: Int) = getStoKindList(cid, tid, state, pageNo)

    fun getTopBooks(vtype: String, page: Int): List<NetNovel>? {
        val topUrl = AppConfig.apiHost + "/webtop?t=$vtype" + "&p=$page"
        return cached(topUrl, 600) {
            (syncHttp { setUrl(topUrl) }?.string() ?: "")
                .let {
                    if (it.length < 10) null else it
                }
        }.let {
            if (it != null) {
                return Gson().fromJson(it, TopNovelListType().type)
            }
            null
        }
    }

    fun getTopCategories() = getTopcat()

    fun getTopcat(): Map<String, String>? {
        val topUrl = AppConfig.apiHost + "/webtop?t=10001"
        return cached(topUrl, 4 * 3600) {
            (syncHttp { setUrl(topUrl) }?.string() ?: "")
                .let {
                    if (it.length < 10) null else it
                }
        }.let {
            if (it != null) {
                return Gson().fromJson(it, TopcatMapType().type)
            }
            null
        }
    }

    /**
     * This path is used when the proxy is not local. The meta file named chapters-flag points to
     * the data file that holds the chapter list.
     */
    fun getUnsafeChapters(url: String, flag: Int, depth: Int = 1): List<NetChapter>? {
        // Each call after a successful fetch goes one level deeper, so there are at most five
        // attempts (depth 1 to 5) before the method gives up with null.
        if (depth > 5)
            return null
        val f = File(cacheHome, "chapters-$flag")
        var f2: File? = null
        // A data file modified within 3 * 3600 is returned at once with no fetch. An older one is
        // kept in f2 as a fallback.
        if (f.exists()) {
            val meta = Gson().fromJson(f.readText(), StatusChapterMeta::class.java)
            f2 = File(cacheHome, meta.base_datafile)
            if (f2.exists()) {
                if (isCacheFresh(f2.lastModified(), 3 * 3600)) {
                    return readChapters(f2)
                }
            } else f2 = null
        }
        // The proxy gets the meta file's path and replies with a status JSON. Only its
        // chaptersCount is read here.
        val s = app.getChapters(book.url, url, url, f.absolutePath, flag)
        val c = Gson().fromJson(s, StatusChapter::class.java)
        if (c.chaptersCount > 0) {
            if (f.exists()) {
                val meta = Gson().fromJson(f.readText(), StatusChapterMeta::class.java)
                val f3 = File(cacheHome, meta.base_datafile)
                // The data file is rewritten with the converted text, so later fresh reads through
                // readChapters return converted text as well.
                if (f3.exists()) {
                    val x = ChineseConverter.getInstance(ctx).convert(f3.readText(), true)
                    f3.writeText(x)
                    return Gson().fromJson(x, ChapterListType().type)
                }
            }
            // The fetch reported chapters, but the meta file or data file is missing, so the whole
            // lookup runs again one level deeper.
            return getUnsafeChapters(url, flag, depth + 1)
        }
        // When nothing was fetched, a stale data file found earlier is still returned.
        if (f2 != null && f2.exists()) {
            return readChapters(f2)
        }
        return null
    }

    @Throws(IOException::class)
    fun fetchContent(url: String, flag: Int, cache: Boolean = true): NetContent? {
        // flag counts attempts starting from 1, as getContent does, so the method makes at most
        // five attempts.
        if (flag > 5)
            return null
        val f = File(cacheHome, toMd5(url))
        if (cache) {
            if (f.exists()) {
                val ret = Gson().fromJson(f.readText(), NetContent::class.java)
                // A short cached text carrying the transcoding-failure notice is fetched again
                if (!(ret.content.length < 50 && ret.content.contains("此章節轉碼失敗"))) {
                    return ret
                }
            }
        }
        // Local content is formatted before it is returned and, when cache is set, saved under the
        // MD5 of url.
        if (app.isLocal()) {
            val st0 = app.getContent(url)
            if (st0 != null) {
                val content0 = st0.content
                st0.content = formatContent(content0)
                if (cache)
                    f.writeText(Gson().toJson(st0))
                return st0
            }
        } else {
            // The proxy gets the cache file path. The reply is read only for its err and
            // unexpected flags, and the content itself is taken from f.
            val s = app.getContentAndChapters(book.url, url, f.absolutePath, download = true, formatted = true)
            val st = Gson().fromJson(s, StatusContent::class.java)
            if (st.err || st.unexpected) {
                return null
            }
            if (f.exists()) {
                // Text is formatted and, with cache set, saved, so the next cached read returns it as is.
                val content = Gson().fromJson(f.readText(), NetContent::class.java).let {
                    it.copy(content = formatContent(it.content))
                }
                if (cache)
                    f.writeText(Gson().toJson(content))
                return content
            }
            // A reply with no errors that leaves no file triggers another attempt with flag one
            // higher.
            return fetchContent(url, flag + 1, cache)
        }
        return null
    }

    fun isSpecialSite() = book.url.startsWith("900") || app.isReady()

    fun search(name: String, author: String? = null, page: Int = 1): List<NetNovel>? {
        app.isLocal()
        val isTao = book.url.startsWith("900")
        // The key includes book.url, name and author, so the shared cache keeps searches on
        // different sites apart. The page argument is not part of it.
        val s = cached(book.url + "-search-$name-$author", 3600) {
            if (isTao) {
                // The cached remote search always asks for type 1, page 1.
                val searchu = String.format(searchFormat, 1, URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(author ?: "", "UTF-8"), 1)
                (syncHttp { setUrl(searchu) }?.string() ?: "")
                    .let {
                        if (it.length < 10) null else it
                    }
            } else {
                // An empty name makes the search use author in its place.
                val tname = if (1 > name.length) author!! else name
                app.searchNovelsByTitle(book.url, tname, true)
                    .let {
                        if (it.length < 10) null else convertToTraditional(it, ctx)
                    }
            }
        }
        // Results from app.searchNovels for the requested page come first, followed by the cached
        // remote results.
        if (isTao) {
            val ret = ArrayList<NetNovel>()

            app.searchNovels(name, author, page)?.let {
                ret.addAll(it)
            }
            s?.let{
                Gson().fromJson<List<NetNovel>>(it,SearchNovelListType().type)?.let { js ->
                    ret.addAll(js)
                }
            }
            return ret
        }
        // Sites without the 900 prefix return the novels field of the parsed SearchNetNovel.
        return s?.let { Gson().fromJson(it, SearchNetNovel::class.java).novels }
    }

    fun searchAsync(name:String,authors: String?,page: Int,fnc:(List<NetNovel>) -> Unit){
        if(app.isLocal()){
            app.loadNovels(name,authors,page,fnc)
        }
    }

    /**
     * Runs search on an IO thread and blocks the calling thread for at most 5 seconds; a search
     * that takes longer gives null, and its late result is dropped.
     */
    fun searchWithTimeOut(name: String, author: String?): List<NetNovel>? {
        return runBlocking {
            withTimeoutOrNull(5000L) {
                GlobalScope.async(Dispatchers.IO) { search(name, author) }.await()
            }
        }
    }

    fun getSources(uri: String): List<NSource>? {
        if (app.isLocal() && app.hasSource()) {
            return app.getSources(uri)
        }
        return null
    }

    val cacheCount: Int
        get() {
            // Counts entries in this book's cache directory, and gives 0 when listFiles returns
            // null.
            val listFiles = cacheHome.listFiles() ?: return 0
            return listFiles.size
        }

    fun formatContent(msg: String): String {
        // The order matters here. Non-breaking and full-width spaces are removed before the
        // indentation is added, which keeps the indentation itself from being stripped. Runs of
        // newlines are also merged before the remaining tags are dropped.
        return msg.replace(Regex("&.{2,7};"), "")
                .replace("<p>", "\n")
                .replace(Regex("[\u00a0\u3000]*"), "")
                .replace(Regex("<br[^>]*>"), "\n")
                .replace(Regex("[\n]{2,}"), "\n")
                .replace(Regex("<[^>]+>"), "")
                .replace("\n", "\n" + "　　" + "")
                .trim()
                .let {
                    "　　" + ChineseConverter.getInstance(ctx).convert(it, true)
                }
    }


    /**
     * The local mode parameter shadows the mode field. If there is no catalogUrl, the remote file
     * name defaults to novel101.json.
     */
    fun getAllCat(catalogUrl: String?, mode: Int = 1): MutableList<SiteCat> {
        val fname = catalogUrl ?: "novel101.json"
        val site = AppConfig.configHost + "/cs/$fname"
        val list = ArrayList<SiteCat>()
        // With mode 0x11, local categories for 1 come first and the remote list is appended. With
        // mode 0x01, only the local list is returned. Non-local sites always use just the remote
        // list.
        if (app.isLocal()) {
            // The low four bits select the local categories, bit 0x10 also loads the remote list
            val c = app.getCategories(catalogUrl, mode and 0xF)
            if (c != null) list.addAll(c)
            if ((mode and 0x10) < 1) return list
        }
        cached(site, 50 * 60 * 60) {
            val bs = XNet.readBytes(site)
            val ret = String(bs)
            if (ret.length < 10) null else convertToTraditional(ret, ctx)
        }.let {
            if (it != null) {
                Gson().fromJson<List<SiteCat>>(it, SiteCatListType().type)?.let { js ->
                    list.addAll(js)
                }
            }
        }
        return list
    }

    fun getAllKind(): KindConfig {
        val site = AppConfig.configHost + "/cs/002.json"
        return cached(site, 20 * 60 * 60) {
            val bs = XNet.readBytes(site)
            val ret = String(bs)
            // A config reply shorter than 100 characters is discarded. A failed load yields
            // KindConfig(0, empty list) rather than null.
            if (ret.length < 100) null else ret
        }.let {
            if (it != null) Gson().fromJson(it, KindConfig::class.java) else null
        } ?: KindConfig(0, listOf())
    }

    fun getAllSite(): List<SiteConfig> {
        val site = AppConfig.configHost + "/cs/005.json"
        // Always returns a list, which is empty when the config cannot be loaded or parsed.
        return ArrayList<SiteConfig>().apply {
            cached(site, 50 * 60 * 60) {
                val bs = XNet.readBytes(site)
                val ret = String(bs)
                if (ret.length < 100) null else ret
            }.let {
                if (it != null)
                    Gson().fromJson<List<SiteConfig>>(it, SiteConfigListType().type)
                else null
            }?.let { addAll(it) }
        }
    }

    fun fetchNovel(url: String) = getBookByUrl(url)

    fun getBookByUrl(url: String): NetNovel? {
        if (app.isLocal()) {
            return app.getNovelByUrl(url)
        }
        return null
    }

    /**
     * The whole file is parsed as a JSON list of NetChapter.
     */
    fun readChapters(f: File): List<NetChapter>? {
        val x = f.readText()
        return Gson().fromJson(x, ChapterFileListType().type)
    }



    fun getBookListItems(vid: String, page: Int): List<NetLItem>? {
        val topUrl = AppConfig.apiHost + "/pl?id=$vid" + "&page=$page"
        return cached(topUrl, 10 * 3600) {
            (syncHttp { setUrl(topUrl) }?.string() ?: "")
                .let {
                    if (it.length < 10) null else it
                }
        }.let {
            if (it != null)
                return Gson().fromJson(it, bookListItemsType)
            null
        }
    }

    /**
     * Local sites ask the proxy directly. Otherwise the converted list text is cached under
     * "page,url" for 3600.
     */
    fun getBooksItem(url: String, page: Int = -1): SearchNetNovel? {
        if (app.isLocal()) {
            return app.getSearchResult(url, page)
        }else{
            cached("$page,$url", 3600) {
                app.getNovelList(url, page)
                    .let {
                        if (it.length < 10) null else convertToTraditional(it, ctx)
                    }
            }.let {
                return if (it != null)
                    Gson().fromJson(it, SearchNetNovel::class.java)
                else null
            }
        }
    }

    /**
     * Tag searches use type 2 with an empty author, and n as the page. Results are cached under
     * "n,tag".
     */
    fun getByTags(tag: String, n: Int): List<NetNovel>? {
        val tagBooks = cached("$n,$tag", 3600) {
            val searchu = String.format(searchFormat, 2, URLEncoder.encode(tag, "UTF-8"), "", n)
            (syncHttp { setUrl(searchu) }?.string() ?: "")
                .let {
                    if (it.length < 10) null else it
                }
        }
        if (tagBooks == null) {
            return null
        }
        return Gson().fromJson<List<NetNovel>>(tagBooks, TagNovelListType().type)
    }


    /**
     * Sends local sites to getChapters and all others to getUnsafeChapters. Any exception,
     * including MalformedURLException, becomes null.
     */
    fun getChapterList(url: String, flag: Int): List<NetChapter>? {
        try {
            if (this.app.isLocal()) {
                return getChapters(url, flag)
            }
            return getUnsafeChapters(url, flag)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Starts fetchContent at attempt 1. Exceptions are printed and turned into null.
     */
    fun getContent(url: String, cache: Boolean = true): NetContent? {
        try {
            return fetchContent(url, 1, cache)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * keyUri is hashed with MD5 to form the store key. An unexpired entry is returned without
     * calling fn.
     */
    fun cached(keyUri: String, ttl: Long, fn: () -> String?): String? {
        val fname = toMd5(keyUri)
        var result: String?
        try {
            result = cacher.get(fname, String::class.java)
            if (result != null && !cacher.isExpired(fname)) return result
        } catch (e: Exception) {
            // A failed read leaves no old value. An expired value that was read successfully stays
            // in result and is returned if fn gives nothing usable.
            result = null
        }
        try {
            fn()?.let {
                // Text of 50 characters or fewer is neither stored nor returned. If an expired
                // value was read earlier, it is returned in its place.
                if (it.length > 50) {
                    // A ttl of 0 stores with no expiry. Any other ttl is multiplied by 1000 before
                    // putWithTtl, so 3600 becomes 3,600,000.
                    if (ttl == 0L) cacher.put(fname, it)
                    else cacher.putWithTtl(fname, it, ttl * 1000)
                    result = it
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun getPlayList(tag: String, p: Int): NetBookListV2? {

        val topUrl = AppConfig.apiHost + "/pl?tag=" + tag + "&page=" + p

        val value = cached(topUrl, 3600) {
            val ret = syncHttp {
                setUrl(topUrl)
            }?.string() ?: ""
            if (ret.length >= 10) ret else null
        }

        value?.let {
            return Gson().fromJson(it, NetBookListV2::class.java)
        }

        return null
    }

    /**
     * A null name from the proxy gives a fixed fallback name. Otherwise the text is cut at the
     * first escaped bracket: "Site[x]" becomes "Site", while a bracket at index 0 leaves the name
     * whole.
     */
    fun getSiteName(): String {
        val x = app.getSiteName()
        return if (x == null) {
            "未知小說站"
        } else if (x.indexOf("\u005b") > 0) {
            x.split("\u005b")[0]
        } else {
            x
        }

    }

    fun convert2(text: String, tw: Boolean): String {
        val result = ChineseConverter.getInstance(ctx).convert(text, tw)
        return result
    }

    fun resolveUrl(url: String): String? {
        return app.getNovelName(url)
    }

    fun resolveAlias(url: String): String? {
        return app.getNovelUrl(url)
    }

    companion object {


        /**
         * One store is shared by every Novaler instance. It is initialized on first use with the
         * application context and a size of 1024 * 1000.
         */
        private val cacher by lazy {
            CacheStore.getInstance().apply {
                initialize(AppContext.get(), 1024 * 1000)
            }
        }

        /**
         * Builds a Novaler with an empty book url, then sets mode before app is first read, so the
         * proxy receives mode i.
         */
        fun create3(i: Int, ctx: Context = AppContext.get()): Novaler {
            val novaler = Novaler(ctx, NetNovel(url = ""))
            novaler.mode = i
            return novaler
        }

        fun create2(i: Int, ctx: Context = AppContext.get()) = create3(i, ctx)

        fun createForTarget(target: String, ctx: Context): Novaler {
            return Novaler(ctx, NetNovel(url = target))
        }

        fun create(target: String, ctx: Context) = createForTarget(target, ctx)

        fun forUrl(target: String, ctx: Context) = createForTarget(target, ctx)
    }
}
