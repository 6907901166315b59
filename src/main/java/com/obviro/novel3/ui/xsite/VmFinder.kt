/*
 * Backs a book-source finder: it gathers sources that have an explore rule with a book URL or are
 * pinned, puts generated native entries ahead of them, and publishes the list, filtered by group,
 * through LiveData. reloadSources subscribes to an Observable over loadSources, which runs on the
 * subscribing thread because no scheduler is set; the subscriber sorts, prepends the native
 * entries, recomputes the pin insert position and refilters. bookSources is mutable state shared
 * by loading, pinning, removal and filtering. Home feature sections and per-tab book lists are
 * both fetched from the homeApis map.
 */
package com.obviro.novel3.ui.xsite

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnovan.ISource
import com.dalnovan.NSource
import com.dalnovan.catchIo
import io.legado.app.Yuedu
import io.legado.app.data.entities.BookSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import unnamed.Book2
import unnamed.BookNavigator
import unnamed.EventBus
import unnamed.FeatureSection
import unnamed.SourceIds
import unnamed.Tab
import unnamed.isPinned
import unnamed.isPinnedAtTop
import unnamed.prepareSources

/**
 * The owner scopes the event-bus observation set up in init, so reload signals stop when that
 * lifecycle ends.
 */
class VmFinder(private val owner: LifecycleOwner) : ViewModel() {

    private val defaultGroup = "全部"
    private val bookSources = mutableListOf<BookSource>()
    private var currentGroup = defaultGroup
    /**
     * Overwritten before use, since init reaches updatePinnedCount through reloadSources.
     */
    private var pinnedCount = 5
    val filteredSources = MutableLiveData<List<BookSource>>()
    val sourceGroups = MutableLiveData<List<String>>()
    val tabGroups = MutableLiveData<List<String>>()
    private val ioScope = CoroutineScope(Dispatchers.IO)
    private val mainScope = CoroutineScope(Dispatchers.Main)

    /**
     * Holds only the source with id 5. homeInit and HomeCloum both read this map, so a tab whose
     * source id is missing here gets no books.
     */
    private val homeApisLazy = lazy { hashMapOf<Long, ISource>(5L to NSource.getSourceById(5L)) }
    private val homeApis: HashMap<Long, ISource> get() = homeApisLazy.value
    val homeItems = MutableLiveData<List<FeatureSection>>(emptyList())

    init {
        reloadSources()
        // Every Boolean posted on key "1" repeats the full reload, which clears bookSources first.
        EventBus.get<Boolean>("1").observe(owner) { reloadSources() }
    }

    private fun loadSources(emitter: ObservableEmitter<Boolean>) {
        prepareSources()
        val sourceList = Yuedu.getAllSources()
        // Seeded with defaultGroup, so the "all" group is always offered. A hash set gives no
        // guaranteed group order.
        val groupSet = hashSetOf(defaultGroup)
        for (bookSource in sourceList) {
            if (bookSource.ruleExplore != null && 
                !TextUtils.isEmpty(bookSource.ruleExplore?.bookUrl)) {
                // Pushes explore sources behind pinned-only ones with the same base order. For
                // example, a pinned source at 3 stays 3 while an explore source at 3 becomes 13
                // before the sort.
                bookSource.customOrder += 10
                bookSources.add(bookSource)
                val group = bookSource.bookSourceGroup
                if (!group.isNullOrEmpty()) {
                    groupSet.add(group)
                }
            } else if (bookSource.isPinned) {
                bookSources.add(bookSource)
            }
        }
        if (groupSet.isNotEmpty()) {
            sourceGroups.postValue(groupSet.toList())
        }
        emitter.onNext(true)
        emitter.onComplete()
    }

    // Insert position for pinned sources: after the last non-top entry among the first ten (0 if none).
    fun updatePinnedCount() {
        pinnedCount = 0
        val maxCount = 10
        val size = bookSources.size
        // For example, if the first four flags are top, top, not-top, top, the result is 3.
        // Entries past index 9 are never checked.
        if (size <= maxCount) {
            for (i in 0 until size) {
                if (!bookSources[i].isPinnedAtTop) {
                    pinnedCount = i + 1
                }
            }
        } else {
            for (i in 0 until maxCount) {
                if (!bookSources[i].isPinnedAtTop) {
                    pinnedCount = i + 1
                }
            }
        }
    }

    fun setSourcePinned(source: BookSource, pinned: Boolean) {
        bookSources.remove(source)
        if (pinned) {
            // Counted on the list after the removal, so pinnedCount never exceeds its size.
            updatePinnedCount()
            // Inserts the source right after the last non-top entry found among the first ten.
            bookSources.add(pinnedCount, source)
            BookNavigator.get().pinSource(source)
        } else {
            source.customOrder += 50
            bookSources.add(source)
            BookNavigator.get().unpinSource(source)
        }
    }

    fun reloadSources() {
        bookSources.clear()
        // The subscriber runs only after loadSources has filled bookSources and called onNext.
        Observable.create(::loadSources).subscribe {
            if (bookSources.size > 1) {
                bookSources.sortBy { it.customOrder }
            }
            // Added after the sort, so the native entries stay first whatever their order value.
            bookSources.addAll(0, buildNativeSources())
            // Must follow the insertion, because prepending shifts every index that pinnedCount
            // refers to.
            updatePinnedCount()
            filterByGroup()
        }
    }

    fun enabledByGroup(group: String? = null) = filterByGroup(group)

    fun filterByGroup(group: String? = null) {
        // A null group keeps the previous selection, so a reload reapplies the current filter.
        if (group != null) {
            currentGroup = group
        }
        if (currentGroup == defaultGroup) {
            // Posts a copy, so later edits to bookSources do not change the list already
            // published.
            filteredSources.postValue(bookSources.toList())
        } else {
            val filtered = bookSources.filter { it.hasGroup(currentGroup) }
            filteredSources.postValue(filtered.toList())
        }
    }

    // Native sources are listed first, their url is "@" followed by the source id.
    private fun buildNativeSources(): List<BookSource> {
        val sourceIds = SourceIds.all()
        val result = ArrayList<BookSource>(sourceIds.size)
        for (id in sourceIds) {
            val source = NSource.getSourceById(id)
            result.add(BookSource().apply {
                bookSourceName = source.name
                bookSourceUrl = "@$id"
                customOrder = -1
            })
        }
        return result
    }

    fun loadHomeItems(parallel: Boolean) = homeInit(parallel)

    fun homeInit(parallel: Boolean) {
        // Returns early once any items exist, so repeated calls do not append the same sections
        // twice.
        if (!homeItems.value.isNullOrEmpty()) return
        val apis = homeApis.values
        val itemsFlow = if (parallel) {
            // Collects every source's features concurrently. The other branch uses flatMapLatest,
            // which cancels a source's inner flow when the next source is emitted.
            apis.asFlow().flatMapMerge { source ->
                flow {
                    val items = catchIo(source.feature(1))
                        .onEach { it.makeId() }
                        .toList()
                    emit(items)
                }
            }
        } else {
            apis.asFlow().flatMapLatest { source ->
                flow {
                    val items = catchIo(source.feature(1))
                        .onEach { it.makeId() }
                        .toList()
                    emit(items)
                }
            }
        }
        // Runs on the main scope, so homeItems can be assigned directly. Each batch is appended to
        // what is already there.
        itemsFlow.onEach { items ->
            homeItems.value = homeItems.value?.plus(items)
        }.launchIn(mainScope)
    }

    fun removeSource(source: BookSource) {
        bookSources.remove(source)
        // filteredSources is not reposted here, so the removal shows up at the next filterByGroup.
        BookNavigator.get().deleteSource(source)
    }

    fun newHomeCloum(theme: Tab) = HomeCloum(this)

    class HomeCloum(val vmFinder: VmFinder) {

        val items = MutableLiveData<List<Book2>>()

        fun items() = items

        fun queryHome(theme: Tab) = homeQuery(theme)

        fun homeQuery(theme: Tab) {
            vmFinder.ioScope.launch {
                // An unknown source id ends the job without posting, and items keeps its previous
                // value.
                val source = vmFinder.homeApis[theme.source.toLong()] ?: return@launch
                // Errors end the flow silently, and whatever arrived before the error is still
                // posted.
                source.books(1, theme)
                    .catch { }.toList().let(items::postValue)
            }
        }
    }
}
