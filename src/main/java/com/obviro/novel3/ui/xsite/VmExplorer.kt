/*
 * ViewModel for browsing one book source: it loads the source's themes, then either the home
 * feature sections or catalogs and paged book lists for the chosen theme, and publishes each
 * result to a LiveData field the UI observes. fetchTheme registers the themeList observer before
 * posting the themes, so each new theme list activates the theme at currentIndex and starts
 * onThemeSelected. That leads to fetchHomes, or to fetchCatalogs, then applyCatalogs, then
 * fetchBooks. Clicking a book switches bookList to a book listing or to same-author search
 * results. The page counter, hasMore and bookList are shared by every one of these loaders.
 */
package com.obviro.novel3.ui.xsite

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnovan.ISource
import com.dalnovan.NSource
import com.dalnovan.catchIo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import unnamed.Book2
import unnamed.BookNavigator
import unnamed.Catalog2
import unnamed.CatalogIndex
import unnamed.FeatureSection
import unnamed.HomeNovels
import unnamed.Tab
import unnamed.VmOption

/**
 * owner is the lifecycle the themeList observer is bound to in observeThemes.
 */
class VmExplorer(private val owner: LifecycleOwner, val vmOption: VmOption) : ViewModel() {

    /**
     * Position in themeList of the theme activated when the list arrives; fetchTheme points it at
     * vmOption.theme, with 0 as the fallback.
     */
    var currentIndex = 0
    /**
     * Page counter shared by the catalog, book-listing and author loaders; the loadNext methods
     * increment it and selecting a catalog resets it to 1.
     */
    private var page = 1
    /**
     * Keeps observeThemes from registering a second observer when fetchTheme is called again.
     */
    private var observing = false
    /**
     * For catalog pages, false once a page yields no named books; for listings, false until the
     * listing flow emits.
     */
    var hasMore = true


    //书城分类列表
    private val labels = MutableLiveData<List<String>>()

    //书城标签列表
    val themeList = MutableLiveData<List<Tab>>()

    //图书分类列表
    val catalogList = MutableLiveData<List<Catalog2>>()

    //分类目录数据
    val bookList = MutableLiveData<List<Book2>>()

    //首页推荐列表
    val homeList = MutableLiveData<List<FeatureSection>>()

    //首页推荐，加载中
    val homeLoading = MutableLiveData<Boolean>()


    //加载中
    val loading = MutableLiveData<Boolean>()

    //选中书籍
    val selectedBook = MutableLiveData<Book2>()

    //收藏状态
    val favoriteState = MutableLiveData<Boolean>()

    //数据源 source
    val source: ISource

    init {
        // vmOption.source must be set before construction, otherwise the !! throws here.
        source = vmOption.source!!
    }

    //获取书源名称
    fun getSourceName() = source.name ?: "書城"

    //导航数据
    val navigator = CatalogIndex()

    private val mainScope = CoroutineScope(Dispatchers.Default)
    /**
     * Only used to run applyCatalogs after catalogs are posted.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    //选中分类
    fun selectCatalog(catalog: Catalog2) {
        //激活选中的分类，进行操作
        page = 1
        //设置激活的分类
        navigator.activateCatalog(catalog)
        //开始获取分类数据
        fetchBooks(page, navigator.currentTheme())

    }

    /**
     * Installs new catalogs and immediately loads page 1 of whatever theme the navigator then
     * reports as current.
     */
    fun applyCatalogs(items: List<Catalog2>) {
        page = 1
        navigator.setCatalogs(items)
        fetchBooks(page, navigator.currentTheme())
    }


    fun fetchAuthorBooks(page: Int) {
        this.loading.value = true
        this.page = page
        val result = mutableListOf<Book2>()
        val book = selectedBook.value ?: return
        val author = book.author
        // These source ids are searched one after another, and results are collected in this
        // order.
        val searchAreas = listOf(1L, 4L, 5L)
        mainScope.launch {
            for (srcId in searchAreas) {
                val src = NSource.getSourceById(srcId)
                // Searches by author with an empty keyword, then keeps only books whose author
                // matches exactly.
                val bl = catchIo(src.search(page, keyword = "", author = author)).flatMapConcat {
                    val tmp = mutableListOf<Book2>()
                    for (b in it) {
                        if (b.author == author) {
                            tmp.add(b)
                        }
                    }
                    tmp.asFlow()
                }
                result.addAll(bl.toList())
            }
            val data = bookList
            //按书名去重
            val distinct = HashSet<String>()
            val uniqueList = mutableListOf<Book2>()
            for (item in result) {
                if (distinct.add(item.name)) uniqueList.add(item)
            }
            data.postValue(uniqueList)
            loading.postValue(false)
        }
    }


    //获取书籍列表
    fun fetchBookList(page: Int) {
        this.loading.value = true
        this.page = page

        // Page 1 resets the favourite flag, refreshes selectedBook and replaces bookList; later
        // pages append.
        val paging = page == 1
        val book = selectedBook.value ?: return
        if (paging) {
            favoriteState.value = false
        }
        // Cleared before the request and set again on any non-null emission, so an empty listing
        // leaves hasMore false.
        hasMore = false
        catchIo(source.bookListing(page, book)).filterNotNull().onEach { bl ->
            hasMore = true
            val items = bl.items as List<Book2>
            if (paging) {
                // Works on a copy of the selected book, taking the listing's description as the
                // intro only when it is longer than the current one.
                val newItem = selectedBook.value?.copy()
                newItem?.also {
                    it.author = book.author
                    if (bl.description.length > it.intro?.length!!) {
                        it.intro = bl.description
                    }
                }
                newItem?.apply {
                    selectedBook.postValue(newItem)
                }
                bookList.postValue(items)
            } else {
                // Appends to the current list, which must already hold page 1.
                bookList.postValue(bookList.value!! + items)
            }
        }.onCompletion { loading.postValue(false) }.launchIn(mainScope)
    }

    fun loadNextBookList() {
        page++
        fetchBookList(page)
    }

    /**
     * 获取分类下的数据
     */
    fun fetchBooks(page: Int, theme: Tab) {
        // Only the first page shows the loading flag.
        val paging = page == 1
        hasMore = true
        this.homeLoading.postValue(false)
        if (paging) {
            this.loading.postValue(true)
        }
        mainScope.launch {
            val items = source.books(page, theme).catch { }.toList()
                .filter { b -> b.name.isNotEmpty() }
            //过滤一次，重要字段为空，置hasMore false (a book list has no author, so only the name counts)
            val it2 = items.filter { b -> b.name.isNotEmpty() }
            // For example, page 3 returning only nameless entries gives hasMore false, which stops
            // further paging.
            hasMore = it2.isNotEmpty()

            if (page == 1) {
                bookList.postValue(it2)
            } else {
                bookList.postValue(bookList.value!! + it2)
            }
            if (paging) {
                this@VmExplorer.loading.postValue(false)
            }
        }
    }


    /**
     * 获取分类(主题下的子分类)
     */
    fun fetchCatalogs(page: Int, theme: Tab) {
        this.loading.value = true
        mainScope.launch {
            val cl = catchIo(source.catalog(page, theme)).toList()
            catalogList.postValue(cl)
            // applyCatalogs resets page and fetches books, so the catalog list is posted before
            // the first book page is requested.
            ioScope.launch {
                applyCatalogs(cl)
            }

        }
    }


    /**
     * 选中主题的操作
     */
    fun onThemeSelected(theme: Tab) {
        // Type 1 themes show home feature sections instead of catalogs.
        if (theme.type == 1) {
            fetchHomes(1)
        } else {
            //默认给1开始，有可能没有子分类
            page = 1
            //对选中元素的数据进行处理 获取分类列表或者直接切换到展示列表
            navigator.openTheme(theme, true)
            fetchCatalogs(page, theme)
        }
    }

    //获取首页推送
    fun fetchHomes(page: Int) {
        this.homeLoading.value = true
        this.loading.value = true

        mainScope.launch {
            //只保留有条目的分组
            val h2 = catchIo(source.feature(page)).toList().filter { section ->
                section.items.mapNotNull { fs ->
                    (fs as? Book2)?.let { b2 ->
                        HomeNovels.toHomeNovel(b2)
                    }
                }.isNotEmpty()
            }
            homeList.postValue(h2)
            loading.postValue(false)
        }

    }

    /** Shows tab (a theme of the source, or one given by id alone). */
    fun setTab(tab: Tab) {
        // The theme is activated in the navigator first, so later currentTheme calls return it.
        navigator.activateTheme(tab)
        onThemeSelected(tab)
    }

    fun selectTab(tab: Tab) = setTab(tab)

    //选中的主题加载下一页数据
    fun loadNextPage() {
        page++
        fetchBooks(page, navigator.currentTheme())
    }

    fun fetchTheme() {
        //1. 观察主题选中状态,根据子分类、书源等对 数据进行加载
        observeThemes()
        //2. 获取顶部主题的书源
        mainScope.launch {
            val tl = catchIo(source.themes(1)).toList()
            val theme = vmOption.theme
            theme?.let {
                // Without vmOption.theme, currentIndex keeps its previous value.
                currentIndex = tl.indexOfFirst { it.id == theme.id }
                if (currentIndex < 0) {
                    currentIndex = 0
                }
            }
            themeList.postValue(tl)

        }

    }


    //点击图书 记录当前书籍
    fun onBookClicked(page: Int, book: Book2) {
        selectedBook.value = book
        // Book-list entries load their paged listing; any other book shows the author's other
        // works, which are not paged.
        if (HomeNovels.isBookList(book)) {
            hasMore = true
            fetchBookList(page)
        } else {
            //以同作者其他作品形式展示,搜索结果中匹配作者名字结果
            hasMore = false
            fetchAuthorBooks(page)
        }

    }

    fun observeThemes() {
        if (observing) {
            return
        }
        observing = true
        themeList.observe(owner) {
            // getOrNull ignores an empty list or an out-of-range index.
            val theme = it.getOrNull(currentIndex)
            theme?.apply {
                navigator.activateTheme(this)
                onThemeSelected(this)
            }

        }
    }

    fun toggleFavorite(book: Book2) {

        // A null favourite state counts as not starred, so the first toggle adds the book.
        val stared = favoriteState.value ?: false
        if (stared) {
            BookNavigator.getInstance().remove(book.resid)
            favoriteState.value = false
        } else {
            BookNavigator.getInstance().add(book)
            favoriteState.value = true
        }

    }



}
