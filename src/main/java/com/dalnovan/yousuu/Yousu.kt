/*
 * Adapts a book site's JSON API to the Parser interface. Each request URL is fetched through
 * fetchPage, parsed with Gson into a response type, and emitted as Book2 items or sections through
 * cold flows. themes defines four tab ids that books, catalog and homeThemefeature all branch on.
 * catalog builds the filter groups for a tab, and books reads the chosen filters back from
 * tab.catalog to build store, booklist or rank queries. feature builds the home page from two
 * boards plus homeThemefeature, which itself runs themes and catalog. text and chapters emit
 * nothing.
 */
package com.dalnovan.yousuu

import com.dalnovan.NSource
import com.dalnovan.Parser
import com.dalnovan.catchIo
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.fennorel.xcore.toDisplayText
import org.fennorel.xcore.toSearchKey
import unnamed.Book2
import com.dalnovan.yousuu.m.BooklistDetailResponse
import com.dalnovan.yousuu.m.BooklistsResponse
import unnamed.Catalog2
import com.dalnovan.yousuu.m.ChannelRankResponse
import unnamed.Chapter
import unnamed.ChapterText
import unnamed.FeatureSection
import com.dalnovan.yousuu.m.HotBoardResponse
import com.dalnovan.yousuu.m.NewShareResponse
import com.dalnovan.yousuu.m.RankBooksResponse
import com.dalnovan.yousuu.m.SearchResponse
import unnamed.SourceOptions
import com.dalnovan.yousuu.m.StoreBooksResponse
import com.dalnovan.yousuu.m.StoreClassesResponse
import unnamed.Tab

class Yousu : Parser() {
  private val siteName = "優書網"
  private val baseUrl  = "https://yousuu.com"
  private val apiUrl   = "https://api.yousuu.com/api"

  override val name get() = siteName

  private fun fetchPage(url: String): String? {
    return httpSend(url, null)
  }
  /**
   * Makes one section per tab except "0" and attaches filters from catalog(1, tab). For "3" it
   * takes the rank entries of the only group. For "1" it takes list[1], the classId options,
   * because mutableMapOf keeps insertion order and channel comes first. For "2" it flattens the
   * sex and screen options into one list.
   */
  internal suspend fun homeThemefeature(): List<FeatureSection> {
    return themes(1).toList().map {
      when(it.id) {
        "0"  -> null
        else -> {
          it.source = 4L
          val list = catalog(1, it).toList()
          when(it.id) {
            "3"    -> it.catalog = list.first().category
            "1"    -> it.catalog = list[1].category
            "2"    -> it.catalog = list.fold(mutableListOf<Catalog2>()) {i,j -> i.apply {
                // Every group emitted for tab "2" carries a category list, so this non-null
                // assertion holds for those groups.
                addAll(j.category!!)
            }}
            else -> {}
          }
          FeatureSection(name = "特色${it.title}", tabs = it)
        }
      }
      }.filterNotNull()
  }
  /**
   * A data value that is not a Tab throws invalidArgument, and a missing catalog becomes an empty
   * list. Tab "3" needs at least one entry, since cat.first() throws on an empty list.
   */
  override fun books(page: Int, data: Any?, options: SourceOptions?): Flow<Book2> {
    val tab = (data as? Tab) ?: throw NSource.Exception.invalidArgument()
    val cat = tab.catalog ?: listOf()
    return when(tab.id) {
      "0"  -> catchIo(feature(page, options)).flatMapMerge { section ->
        flow<Book2> {
          // Home sections hold their items untyped, so each item is cast back to Book2 while the
          // sections are flattened.
          section.items.forEach { emit(it as Book2) }
        }
      }
      "1"  -> booksByTypes(page, cat, options)
      "2"  -> booksListByCatalog(page, cat, options)
      "3"  -> booksByRank(page, cat.first(), options)
      else -> throw  NSource.Exception.notSupported()
    }
  }
  /**
   * Each rank uri ends in "?" or "&", so appending it to apiUrl gives a complete request. Uris
   * with "channel=" (the male and female weekly boards) return books nested under data.books. The
   * others return a flat data list.
   */
  private fun booksByRank(page: Int, catalog:Catalog2, options: SourceOptions?)= flow {
    // A board is one page, so a page past the first gives nothing.
    if (page > 1) return@flow
    val url = apiUrl+catalog.uri
    val html = fetchPage(url)?:return@flow
    if(!url.contains("channel=")) {
      val data = Gson().fromJson(html,RankBooksResponse::class.java)?: return@flow
      data.data?.forEach { emit(it.toNovel()) }
    }else {
      val data = Gson().fromJson(html, ChannelRankResponse::class.java)?:return@flow
      val list = data.data?.books?:return@flow
      list.forEach {
        emit(it.toNovel())
      }
    }
  }
  /**
   * Each chosen filter becomes a query parameter named by its type, with its id as the value.
   * Entries with an empty id, the "all" options, are left out. For example, page 2 with classId
   * "5" and an empty channel gives /bookStore/books?page=2&classId=5.
   */
  fun booksByTypes(page: Int, catalog:List<Catalog2>, options: SourceOptions?)= flow {
    val url = "${apiUrl}/bookStore/books".toHttpUrl().newBuilder().apply {
      addQueryParameter("page", page.toString())
      catalog.forEach {
        if(it.id.isNotEmpty())
          addQueryParameter(it.type, it.id)
      }
    }.build().toString()
    val html = fetchPage(url) ?: return@flow
    val data = Gson().fromJson(html, StoreBooksResponse::class.java)?:return@flow
    data.data?.books?.forEach {
      emit(it.toNovel())
    }
  }
  /**
   * Starts from the defaults type=man and screen=comprehensive, and chosen entries overwrite them
   * by type key. Choosing "woman" therefore replaces "man", and with duplicate types the last one
   * wins. Empty ids are not skipped here.
   */
  fun booksListByCatalog(page: Int, catalog:List<Catalog2>, options: SourceOptions?) = flow {
    val url = "${apiUrl}/booklists".toHttpUrl().newBuilder().apply {
      addQueryParameter("page", page.toString())
      mutableMapOf("type" to "man","screen" to "comprehensive").apply {
        catalog.forEach {
          put(it.type,it.id)
        }
      }.forEach {
        addQueryParameter(it.key,it.value)
      }
    }.build().toString()
    val html = fetchPage(url) ?: return@flow
    val data = Gson().fromJson(html, BooklistsResponse::class.java)?:return@flow
    data.data?.booklists?.forEach {
      emit(it.toNovel())
    }
  }
  /**
   * Tab "0" has no filters. Tab "2" emits two fixed groups, keyed type and screen. Tab "3" emits
   * one rank group. Any other id builds the store filter groups, which needs a network fetch for
   * the class list.
   */
  override fun catalog(page: Int, tab: Tab?, options: SourceOptions?) = flow<Catalog2> {
    val tabid = tab?.id?:return@flow
    when(tabid) {
      "0" -> return@flow
      "2" -> {
        emit(
          Catalog2(
            "sex",
            category = listOf(
              Catalog2("man","男頻","type",themeId = tabid),
              Catalog2("woman","女頻","type",themeId = tabid)
            )
          )
        )
        emit(
          Catalog2(
            "comprehensive", category = listOf(
              Catalog2("comprehensive","綜合","screen",isDefault = true,themeId = tabid),
              Catalog2("latest","最新","screen",themeId = tabid),
              Catalog2("essence","精選","screen",themeId = tabid),
            )
          )
        )
      }
      "3" -> {
        // Each entry's uri is appended to apiUrl by booksByRank.
        val f = Catalog2("rank", category = listOf(
        Catalog2(title = "今日熱門小說", uri = "/home/hotJumpBoard?", themeId = tabid),
        Catalog2(title = "呵護幼苗", uri = "/home/weekJumpBoard?countWord=0&", themeId = tabid),
        Catalog2(title = "龍糧種草", uri = "/home/weekJumpBoard?countWord=1&", themeId = tabid),
        Catalog2(title = "優秀新書推薦", uri = "/home/recomBook?", themeId = tabid),
        Catalog2(title = "在讀指數總榜", uri = "/home/readBoard?page=1&", themeId = tabid),
        Catalog2(title = "男頻周熱門榜", uri = "/home/channelBooks?channel=male&", themeId = tabid),
        Catalog2(title = "女頻周熱門榜", uri = "/home/channelBooks?channel=female&", themeId = tabid),
      ))
        // rank entries are identified by their titles
        f.category?.forEach { it.id = it.title }
        emit(f)
      }
      else -> {
        val catalog = mutableMapOf(
          "channel" to listOf("頻道","全部","男頻","女頻"),
          "classId" to listOf("分類"),
          "countWord" to listOf("字數","全部","10萬字以下", "10萬-30萬","30萬-60萬",
                                            "60萬-100萬","100萬-300萬","300萬以上"
          ),
          "status" to listOf("狀態","全部", "連載中", "已完結", "已太監"),
          "update" to listOf("更新","全部", "三日內","一月內", "半年內", "半年以上"),
          )
        val func = Catalog2("","全部","classId", themeId = tabid)
        val list = arrayListOf(func)
        // When the fetch fails or nothing parses, the null-safe chain leaves only the "all"
        // classId option in list.
        val html = fetchPage("${apiUrl}/bookStore?") ?: ""
        val data = Gson().fromJson(html, StoreClassesResponse::class.java)
        // Classes are ordered by orderNum and copied from func, so each one keeps type classId and
        // this tab's themeId.
        data?.data?.sortedBy { it.orderNum }?.forEach {
          list.add(func.copy(id = it.classId.toString(), title = it.className))
        }
        // the first value of each group is its title; the first option ("all") has an empty id
        catalog.forEach { entry ->
          val values = entry.value.toMutableList()
          val title = values.removeAt(0)
          // Ids follow the option's position after the title. countWord "全部" gets "", "10萬字以下"
          // gets "0", and "300萬以上" gets "5".
          val items = values.mapIndexed { i, v ->
            Catalog2(if(i==0) "" else "${i-1}", v, entry.key, themeId = tabid)
          }.toMutableList()
          // Only "classId" has nothing after its title, so its options are filled from the fetched
          // class list.
          if(items.isEmpty()) items.addAll(list)
          emit(Catalog2(entry.key, title, entry.key,
            category = items,
            themeId = tabid
          ))
        }
      }
    }
  }

  override fun themes(page: Int, options: SourceOptions?): Flow<Tab> = flow {
    emit(Tab("0", "推薦".toDisplayText(), isDefault = true))
    emit(Tab("1", "書庫".toDisplayText()))
    emit(Tab("2", "書單".toDisplayText()))
    emit(Tab("3", "榜單".toDisplayText()))
  }

  /**
   * An author search happens only when name is empty and author is given. Otherwise a name is
   * required, and an empty name with no author emits nothing. A whole page of results is emitted
   * as one list.
   */
  override fun search(page: Int, name: String, author: String?, options: SourceOptions?) = flow<List<Book2>> {
    val byAuthor = name.isEmpty() && !author.isNullOrEmpty()
    if(!byAuthor && name.isEmpty()) return@flow
    val str = (if(byAuthor) author else name).toSearchKey()
    val by  = if(byAuthor) "author" else "title"
    val url = "${apiUrl}/search?type=$by&value=$str&highlight=0&from=search"
    val u = url.toHttpUrl().newBuilder().apply {
      addQueryParameter("page", "$page")
    }.build().toString()
    val html = fetchPage(u) ?: return@flow
    val data = Gson().fromJson(html, SearchResponse::class.java)?:return@flow
    val list = data.data?.books ?:return@flow
    emit(list.map { it.toNovel() })
  }

  override fun text(chapter: Chapter?, options: SourceOptions?): Flow<ChapterText> = flow{
  }

  override fun feature(page: Int, options: SourceOptions?): Flow<FeatureSection> = flow {
    // The home is one page, so a page past the first gives nothing.
    if (page > 1) return@flow
    // The current time in seconds is sent as the t parameter of both home requests.
    val t = System.currentTimeMillis()/1000
    val u1 = "${apiUrl}/home/hotJumpBoard?t=$t"
    val html = fetchPage(u1)
    // A failed fetch or an empty board skips only that section, and the later requests still run.
    html?.let {
      Gson().fromJson(it, HotBoardResponse::class.java)?.data
        ?.map { z  -> z.toNovel() }?.apply {
        if(isNotEmpty()) {
          emit(FeatureSection(name = "熱門推薦".toDisplayText(), items = this))
        }
      }
    }
    val u2 = "${apiUrl}/home/new?nextTime=&t=${t}"
    val html2 = fetchPage(u2)
    html2?.let {
      Gson().fromJson(it, NewShareResponse::class.java)?.data
        ?.map { z -> z.toNovel() }?.apply {
          if (isNotEmpty()) {
            emit(FeatureSection(name = "好書分享".toDisplayText(), items = this))
          }
        }
    }
    // These sections are built by calling themes and catalog, so the store tab's class list is
    // fetched here as well.
    homeThemefeature().forEach {
      emit(it)
    }
  }
  /**
   * Captures everything between content:" and the next double quote.
   */
  private val contentRegex = Regex("content:\"([^\"]+)\"")

  /**
   * Only page 1 fetches the booklist page to fill in description and name. Later pages carry only
   * items. A section is emitted even when both fetches fail, in which case it is empty.
   */
  override fun bookListing(page: Int, novel: Book2, options: SourceOptions?) = flow {
    val section = FeatureSection()
    if(page == 1) {
      fetchPage("$baseUrl/booklist/${novel.resid}")?.run {
        contentRegex.find(this)?.run {
          groupValues.lastOrNull()?.let {
            section.apply {
              description = it
              name = novel.name
            }
          }
        }
      }
    }
    val u = "$apiUrl/booklist/${novel.resid}?page=${page}&sort=default&classId="
    val urlstr = u.toHttpUrl().newBuilder().build().toString()
    val books = arrayListOf<Book2>()
    fetchPage(urlstr)?.run {
      Gson().fromJson(this, BooklistDetailResponse::class.java)?.apply {
        data?.books?.forEach {
          books.add(it.toNovel())
        }
      }
    }
    if(books.isNotEmpty()) section.items = books
    emit(section)
  }
  override fun chapters(novel: Book2?, page: Int, options: SourceOptions?)= flow<List<Chapter>> {
  }
  /**
   * Looks for an exact name and author match on the first search page, then lists store books
   * filtered by that book's first comma-separated tag. For example, tags "a,b" become
   * Catalog2("a", type = "tag"), which booksByTypes sends as tag=a.
   */
  override fun similarity(novel: Book2?, page: Int, options: SourceOptions?) = flow {
    if (novel == null) return@flow
    val name = novel.name.toSearchKey()
    val author = novel.author.toSearchKey()
    // search emits at most one list, and first() throws when it emits none, for example when the
    // fetch fails.
    val list = search(page, name, null).first()
    val first = list.firstOrNull {
      it.name == name && it.author == author
    }?: return@flow
    if (first.tags.isEmpty()) return@flow
    first.tags.split(",").first().apply {
      val c = listOf(Catalog2(this,type = "tag"))
      emit(FeatureSection(name = "相關推薦", items = booksByTypes(page,c,null).toList()))
    }
  }
}
