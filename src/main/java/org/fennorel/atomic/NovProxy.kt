/*
 * Routes novel-site operations for one target URL either to a built-in site adapter or to a remote
 * app. The constructor's c, or the code derived from target when c is not positive, fixes mode. A
 * positive mode picks a cached SiteApi from createSource, while mode 0 or below sends the
 * string-returning calls to a lazily built RemoteApp. In the other branch many methods answer with
 * fixed values such as "", null or target, so callers check isLocal or isReady to know which
 * backend served them. searchNovels and searchSources fan out over several site modes and merge
 * the results.
 */
package org.fennorel.atomic

import android.content.Context
import android.os.http.XNet
import okhttp3.OkHttpClient
import java.io.IOException
import java.net.MalformedURLException
import java.util.concurrent.TimeUnit
import org.fennorel.atomic.m.SearchNetNovel
import org.fennorel.atomic.m.SiteCat
import org.fennorel.cm.m.Book
import org.fennorel.cm.m.NSource
import org.fennorel.cm.m.NetChapter
import org.fennorel.cm.m.NetContent
import org.fennorel.cm.m.NetNovel
import unnamed.AppHolder
import unnamed.Matchers.NameMatcher
import unnamed.RemoteApp
import unnamed.Site1
import unnamed.Site2
import unnamed.Site3
import unnamed.Site4
import unnamed.Site5
import unnamed.SiteApi
import unnamed.SiteOther

class NovProxy(private val ctx: Context, val target:String,c:Int){
    companion object{
        /**
         * Shared by every instance and keyed by mode, so each mode's SiteApi is built once per
         * process and reused by proxies and by the multi-site searches.
         */
        private  val sourceCache:MutableMap<Int,SiteApi> = mutableMapOf()

        /**
         * Site modes searched when callers pass no targets; merged results keep this order.
         */
        val defaultTargets:List<Int> =  listOf(1, 4, 3)

        /**
         * Built on first use from XNet's client with 30-second timeouts and redirects followed;
         * every RemoteApp shares it.
         */
        private val client: OkHttpClient by lazy {
            XNet.client().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .build()
        }
        fun isValidUrl(target: String) = isSiteSupported(target)
        fun getUrlId(target: String) = getSiteModeCode(target)
        fun isSiteSupported(target: String): Boolean {
            return getSiteModeCode(target)> 0
        }
        // Maps a ".book.com" target to its site mode (1..5); 0 when no local site handles it.
        fun getSiteModeCode(target: String):Int{
            return when {
                target.contains(".book.com") -> when{
                    // Branches are tried top to bottom, so a target carrying two site markers gets
                    // the first one listed.
                    target.contains("//sto.") ||target.contains("/sto/") ->1
                    target.contains("//dum.") ||target.contains("/dum/") ->2
                    target.contains("//zha.") ||target.contains("/zha/") ->3
                    target.contains("//qu.") ||target.contains("/qu/") ->4
                    target.contains("//msi.") ||target.contains("/msi/") ->5
                    else -> 0
                }
                else -> 0
            }
        }
    }

    /**
     * Only touched on mode-0-or-below paths, so a local proxy never builds a RemoteApp.
     */
    private val remoteApp:RemoteApp by lazy { RemoteApp.create(AppHolder.get(), target,false,client)  }

    /**
     * An explicit positive c wins: c=0 with a ".../zha/..." book.com target gives 3, while c=2
     * forces 2 whatever the target is.
     */
    val mode:Int = if(c>0) c else getSiteModeCode(target)

    private val wraperApp:SiteApi by lazy{ createSource(mode)}

    fun createSource(mode: Int): SiteApi {
        // Any mode outside 1..5, including 0 and negatives, yields SiteOther cached under that
        // exact key, so distinct unknown modes get separate SiteOther instances.
        return sourceCache.getOrPut(mode) { when(mode){
            1->Site1()
            2->Site2()
            3-> Site3()
            4 -> Site4()
            5 -> Site5()
            else -> SiteOther()
        } }
    }


    /**
     * This and the next few calls skip the mode check and always go to wraperApp, which is
     * SiteOther when mode is not positive.
     */
    fun getSources(uri:String): List<NSource>? {
        return wraperApp.getSources(uri)
    }
    fun getCategories(baseUrl: String?, target: Int):List<SiteCat>{
        return wraperApp.getCategories(baseUrl,target)
    }

    /**
     * The mode parameter shadows the property and is passed to the site unchanged.
     */
    fun getSearchResult(url: String, mode: Int): SearchNetNovel {
        return  wraperApp.getSearchResult(url,mode)

    }
    @Throws(IOException::class)
    fun getContent(url:String):NetContent{

        return  wraperApp.getContent(url)
    }

    fun getChapters(url: String, url1: String, url2: String, absolutePath: String, page: Int): String {
        // Remote-only: a local proxy answers "" without calling anything.
        return if (mode > 0) "" else remoteApp.getChapters(url,url1,url2,absolutePath,page)
    }
    @Throws(MalformedURLException::class)
    fun getChapterList(url:String,mode: Int):List<NetChapter>{
        return wraperApp.getChapterList(url,mode)
    }

    fun getContentAndChapters(url:String, url1:String, absolutePath:String, download:Boolean, formatted:Boolean): String {
        return if (mode > 0) "" else remoteApp.getContentAndChapters(url,url1,absolutePath,download,formatted,-1)

    }
    fun getNovelByUrl(url:String): NetNovel? {
        // Reversed from its neighbours: only local mode asks the site, and remote mode answers
        // null.
        return if (mode > 0) wraperApp.getNovelByUrl(url) else null

    }

    fun getNovelList(url:String, n:Int):String{
        return if (mode > 0) "" else remoteApp.getNovelList(url,n)
    }

    fun getNovelName(url:String):String{
        // Local mode returns a fixed placeholder title without looking at url.
        return if (mode > 0) "未知書名" else remoteApp.getNovelName(url)
    }

    fun getSiteName():String{
        return if (mode > 0) wraperApp.getSiteName() else  remoteApp.getSiteName()
    }

    fun getNovelUrl(url:String):String{
        // Local mode returns the proxy's own target and ignores url.
        return if (mode > 0) target else remoteApp.getNovelUrl(url)
    }
    fun searchNovelsByAuthors(url: String, name: String) :String{
        return if (mode > 0) "" else  remoteApp.searchNovelsByAuthorsV2(url,name)

    }
    fun searchNovelsByTitle( url:String, name: String,b: Boolean):String {
        return if (mode > 0) "" else remoteApp.searchNovelsByTitleV2(url,name,b)
    }

    fun searchNovels(title:String,str2:String?,pageIndex:Int,targets: List<Int> = defaultTargets):List<NetNovel>? {
        // Sites are queried one after another and null results are skipped; an empty merge becomes
        // null, so callers see one "nothing found" value.
        return buildList {
            targets.forEach { siteMode ->
                var searchNetNovels = createSource(siteMode).searchNovels(title, str2, pageIndex)
                searchNetNovels?.let{
                    this.addAll(it)
                }
            }
        }.takeIf { it.isNotEmpty() }
    }

    fun search(title:String,str2:String?,pageIndex:Int) = searchNovels(title,str2,pageIndex)

    fun searchSources(title:String,author:String,ifFirst:Boolean=false,targets: List<Int> = defaultTargets, bookOnly:Boolean=false):List<NSource>? {
        var allSources= mutableListOf<NSource>()
        // The matcher compares against normalized title and author, while the site search below
        // receives the raw strings.
        var checkSource:NameMatcher = NameMatcher( normalize(title),  normalize(author))
        targets.forEach { s ->
            var sApi = createSource(s)
            var searchBookItem=sApi.searchByTitleAndAuthor(title,author)
            searchBookItem?.forEach { bookItem ->
                if (checkSource.matches(bookItem.name,bookItem.author)) {
                    // When bookOnly is set or the site is disabled, the search hit itself becomes
                    // a single source instead of fetching the site's source list.
                    var cSources=if(!bookOnly && sApi.isEnabled()){
                          sApi.getSources(bookItem.url)
                    }else{
                        buildList {
                            add(NSource(siteName = sApi.getSiteName(), chapter = bookItem.chapter, url = bookItem.url, novel = bookItem) )
                        }
                    }
                    cSources?.forEach {
                        // Each source is tagged with the hit that produced it, overwriting
                        // whatever novel the site set.
                        it.novel=bookItem
                        allSources.add(it)
                    }
                    // With ifFirst false, the default, the method returns right after the first
                    // matching hit and skips the remaining hits and sites; true collects from all
                    // of them.
                    if (!ifFirst) {
                        return allSources.takeIf { it.isNotEmpty() }
                    }
                }
            }
        }
        return allSources.takeIf { it.isNotEmpty() }
    }

    /**
     * hasSource and isEnabled both report wraperApp.isEnabled(); isEnabled does not read its book
     * argument.
     */
    fun hasSource() = wraperApp.isEnabled()

    fun isEnabled(book: Book?=null):Boolean{
        return wraperApp.isEnabled();
    }
    fun isReady():Boolean{
        // Local proxies are always ready; in remote mode this call creates the RemoteApp if
        // needed.
        return if (mode > 0) true else remoteApp.isReady()
    }
    fun isLocal():Boolean{
        return mode > 0
    }
    fun loadNovels(name:String, str2: String?, pageIndex:Int, fnc: (List<NetNovel>) -> Unit) {
        wraperApp.loadNovels(name, str2,pageIndex,fnc)

    }
}
