/*
 * Holds the explorer's inputs and state. It covers the option a screen opens with, a carrier that
 * hands non-Parcelable objects through intents, and a tracker of the catalog entry chosen per
 * query type. It also has helpers over home books, tags, source ids and the saved home tab.
 * CatalogIndex is filled by setCatalogs, updated by activateCatalog and read through currentTheme.
 */
package unnamed

import android.content.Intent
import com.dalnovan.ISource
import com.dalnovan.NSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import me.onebone.toolbar.CollapsingToolbarScaffoldScope
import me.onebone.toolbar.CollapsingToolbarScope
import java.util.UUID

/**
 * What ExplorerActivity opens: type 1 a site (site, with the tab to start on as homeTab), type 2
 * a book (a book list, or a book whose author's works are shown). The explorer's view model reads
 * the site as source and the tab as theme.
 */
class ExplorerOption(
    val type: Int = 1,
    val site: ISource? = null,
    val select: Any? = null,
    val homeTab: Tab? = null,
    val book: Any? = null,
) {
    val source: ISource? get() = site
    val theme: Tab? get() = homeTab
}

typealias VmOption = ExplorerOption

object ExplorerOptions {
    fun fromSource(source: ISource) = ExplorerOption(site = source)
}

object SourceAdapter {
    fun of(source: ISource): VmOption = ExplorerOptions.fromSource(source)
}

/** Hands objects that are not Parcelable to the started screen: kept here, found by a key in the intent. */
class IntentCarrier private constructor() {
    private val held = HashMap<String, Any>()

    fun put(intent: Intent, value: Any) {
        // A fresh random key for each put keeps two pending intents from sharing an entry. get
        // leaves the entry held, so the same intent can be read again.
        val key = UUID.randomUUID().toString()
        held[key] = value
        intent.putExtra(KEY, key)
    }

    /**
     * Null when the intent is null, lacks the key, or carries a key never put into this process's
     * carrier.
     */
    fun get(intent: Intent?): Any? = intent?.getStringExtra(KEY)?.let { held[it] }

    companion object {
        private const val KEY = "carried"
        private val carrier = IntentCarrier()

        @JvmStatic
        fun getInstance() = carrier
    }
}

/**
 * The explorer's place in a site: the theme shown and, for each query type, the catalog entry
 * chosen (at first each row's default, else its first entry). currentTheme() is the theme with
 * the chosen entries, the query books() takes.
 */
class CatalogIndex {
    private var theme = Tab()
    private val chosen = LinkedHashMap<String, Catalog2>()

    fun activateTheme(tab: Tab) {
        theme = tab
    }

    /** Shows tab; reset forgets the entries chosen under the theme before. */
    fun openTheme(tab: Tab, reset: Boolean) {
        theme = tab
        if (reset) chosen.clear()
    }

    fun setCatalogs(rows: List<Catalog2>) {
        chosen.clear()
        chosen.putAll(defaultsOf(rows))
    }

    fun activateCatalog(catalog: Catalog2) {
        // Replaces the entry of the same type; the LinkedHashMap keeps that type's first position
        // in currentTheme's list.
        chosen[catalog.type] = catalog
    }

    /**
     * This is the live map, not a copy, so later changes show through it.
     */
    fun defaults(): Map<String, Catalog2> = chosen

    /**
     * Take a row of type "sort" whose entries a and b have b marked default: it stores "sort" to
     * b. A row with no entries adds nothing.
     */
    fun defaultsOf(rows: List<Catalog2>): Map<String, Catalog2> = rows.mapNotNull { row ->
        val entries = row.category ?: return@mapNotNull null
        (entries.firstOrNull { it.isDefault } ?: entries.firstOrNull())?.let { it.type to it }
    }.toMap()

    fun currentTheme(): Tab = theme.copy(catalog = chosen.values.toList())
}

/** The books of home and feature sections, and their sources. */
object HomeNovels {
    /**
     * SupervisorJob keeps one failed task from cancelling the others on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun toHomeNovel(book: Book2): Book2? = book.takeIf { it.name.isNotEmpty() }

    /**
     * Items that are not a Book2, or that have an empty name, are dropped.
     */
    fun novelsOf(section: FeatureSection): List<Book2> = section.items.mapNotNull { (it as? Book2)?.let(::toHomeNovel) }

    fun toBooks(section: FeatureSection) = novelsOf(section)

    /** A rule source's book (no NSource id) goes to the source of its site. */
    fun sourceOf(book: Book2): ISource =
        if (book.source > 0) NSource.getSourceById(book.source) else NSource.getSource(book.site)

    fun scope(): CoroutineScope = scope

    fun urlOf(book: Book2): String = book.url.ifEmpty { "${book.source}:${book.resid}" }

    /** A book list has no author (the sources build list entries without one). */
    fun isBookList(book: Book2) = book.author.isBlank()
}

fun Book2.isBookList() = HomeNovels.isBookList(this)

fun Book2.keyOf() = HomeNovels.urlOf(this)

object BookTags {
    // Splits on ASCII comma, full-width comma and bar, then trims and drops empty parts: "a，b| c,"
    // gives [a, b, c].
    fun tagsOf(book: Book2): List<String> = book.tags.split(',', '，', '|').map { it.trim() }.filter { it.isNotEmpty() }

    fun of(book: Book2) = tagsOf(book)
}

object SourceIds {
    /** The native sources that can be browsed (those with themes). */
    fun all(): List<Long> = listOf(1L, 4L, 5L, 6L, 7L)
}

/** The discover home's tab, kept between runs (TagStore saves it, HomeConfig reads it). */
object HomeConfig {
    private const val KEY = "home_tab"
    val instance get() = this

    /** 推薦 (1) until the user picks another. */
    fun defaultTab() = Preferences.getInstance().getInt(KEY, 1)

    fun saveTagId(id: Int) {
        Preferences.getInstance().putInt(KEY, id)
    }
}

typealias TagStore = HomeConfig

typealias ToolbarScope = CollapsingToolbarScope
typealias ScaffoldContentScope = CollapsingToolbarScaffoldScope
