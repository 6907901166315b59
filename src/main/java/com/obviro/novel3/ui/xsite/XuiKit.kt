/*
 * Gathers small helpers the xsite screens share: a centring box, the overflow menu, loading and
 * empty states, a non-lazy grid, navigation shortcuts, query and menu state setters, and
 * lower-case names that forward unchanged to the screen composables. LoadingView shows a spinner
 * while loading and otherwise falls through to renderEmpty(true), so callers get the empty message
 * whenever loading is false. The source-card menu handler closes the menu, acts on the view model
 * and then always re-filters with enabledByGroup. The VmChange extensions give setter-style access
 * to plain fields.
 */
package com.obviro.novel3.ui.xsite

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DropdownMenu
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import com.obviro.novel3.base.Constant
import com.obviro.novel3.ui.jet.ExplorerActivity
import io.legado.app.data.entities.BookSource
import io.legado.app.utils.NetworkUtils
import unnamed.Book2
import unnamed.BookNavigator
import unnamed.FeatureSection
import unnamed.ItemDefaults
import unnamed.Tab
import unnamed.XuiStyle

/** A box that centres its content (the style is the screens' one set, XuiStyle). */
@Composable
fun Xui(style: XuiStyle, modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) =
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center, content = content)

/**
 * remember keeps one random palette pick per call site. A cover therefore keeps its colour across
 * recompositions, while two covers may differ.
 */
object Xc {
    /** A colour of the app's palette for a text cover, kept for the cover's life. */
    @Composable
    fun coverColor() = remember { Color(Constant.themeColors.random()) }
}

/** The overflow menu: a more-vert button that opens the items. */
@Composable
fun XuiMenu(style: XuiStyle, content: @Composable ColumnScope.() -> Unit) {
    // Remembered so the open state survives recomposition, and it starts closed.
    val expanded = remember { mutableStateOf(false) }
    Box {
        // The button only opens the menu. Closing it on an outside tap or back press comes through
        // DropdownMenu's onDismissRequest below.
        IconButton(onClick = { expanded.value = true }, content = XuiLambdas.moreVertIconLambda)
        DropdownMenu(expanded.value, { expanded.value = false }, content = content)
    }
}

fun Modifier.xuiClickable(onClick: () -> Unit) = clickable(onClick = onClick)

/** A spinner while loading; after it, the empty state. */
@Composable
fun LoadingView(loading: Boolean) = if (loading) Xui(XuiStyle.Default, Modifier.padding(20.dp)) { CircularProgressIndicator() } else renderEmpty(true)

/**
 * LoadingState and loadingIndicator are alternate names that forward to LoadingView unchanged.
 */
@Composable
fun LoadingState(loading: Boolean) = LoadingView(loading)

@Composable
fun loadingIndicator(loading: Boolean) = LoadingView(loading)

/**
 * The style argument is ignored, so the spinner is always GlideImageLambdas' fixed 20dp ring.
 */
@Composable
fun renderLoadingIndicator(style: XuiStyle) = GlideImageLambdas.circularProgressLambda()

@Composable
fun renderEmpty(empty: Boolean) {
    // When empty is false nothing is emitted. The text is grey, full width and padded 20dp.
    if (empty) Text("暫無資料", Modifier.fillMaxWidth().padding(20.dp), color = Color.Gray)
}

/** The books one under another, for a screen that scrolls itself. */
@Composable
fun novelSimpleList(list: List<Book2>) = Column { list.forEach { BookView(it) } }

/** Cells in rows of columns, for a screen that scrolls itself (not lazy). */
@Composable
fun grid(size: Int, columns: Int = 3, modifier: Modifier = Modifier, content: @Composable (Int) -> Unit) = Column(modifier) {
    // Ceiling division gives the row count: a size of 7 with 3 columns gives (7 + 2) / 3 = 3 rows,
    // and a size of 0 gives no rows.
    for (row in 0 until (size + columns - 1) / columns) Row {
        // Every row has exactly `columns` boxes of equal weight, so a short last row keeps its
        // cells the same width as the rows above.
        for (col in 0 until columns) Box(Modifier.weight(1f)) {
            val index = row * columns + col
            // In the 7-item example the last row holds indexes 6, 7 and 8. Only 6 is drawn, and
            // the other two boxes stay empty.
            if (index < size) content(index)
        }
    }
}

@Composable
fun BookGrid(count: Int, content: @Composable (Int) -> Unit) = grid(count, content = content)

@Composable
fun BookItemView(defaults: ItemDefaults, book: Book2, type: Int) = defaults.BookCell(book, type)

@Composable
fun SitesGridIconContent(source: BookSource) = Box { SiteCircleContent(source) }

@Composable
fun siteExplorerTitle(vm: VmExplorer) = Text(vm.getSourceName())

/**
 * The back arrow finishes ctx when it is an Activity. For any other Context the tap does nothing.
 */
@Composable
fun siteExplorerActions(ctx: Context) =
    IconButton(onClick = { (ctx as? Activity)?.finish() }, content = SiteExplorerLambdas.backIconLambda)

/** The catalog rows show while the list is at its top. */
fun isListVisible(state: LazyListState) = state.firstVisibleItemIndex == 0

/**
 * Both functions here only forward: newSiteAction to BookNavigator.openSite, and openSite to
 * ExplorerActivity.launch with the chosen source.
 */
fun newSiteAction(ctx: Context) = BookNavigator.openSite(ctx)

fun openSite(ctx: Context, source: BookSource) = ExplorerActivity.launch(ctx, source)

fun joinUrl(base: String, path: String) = NetworkUtils.getAbsoluteURL(base, path)

/** The chosen id; empty is none. */
fun MutableState<String>.readQuery(): String? = value.ifEmpty { null }

/**
 * The inverse of readQuery: null is stored as the empty string, so writing null and then reading
 * gives null back.
 */
fun MutableState<String>.writeQuery(id: String?) {
    value = id ?: ""
}

fun setExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}

/** The site card's menu: 1 pins the source, 2 deletes it, 3 unpins it (to the end); the list is filtered again. */
fun onDotMenuAction(vm: VmFinder, source: BookSource, expanded: MutableState<Boolean>, code: Int) {
    // The menu closes first, whatever the code. An unknown code changes nothing, but the list is
    // still re-filtered.
    setExpanded(expanded, false)
    when (code) {
        1 -> vm.setSourcePinned(source, true)
        2 -> vm.removeSource(source)
        3 -> vm.setSourcePinned(source, false)
    }
    // Runs after every action so the shown list reflects the new pin or the removal.
    vm.enabledByGroup()
}

/** LoadPicture in the forms the screens call it: by url or uri, titled by name or contentDescription. */
@Composable
fun loadPicture(url: String? = null, name: String? = null, circle: Boolean = false, radius: Int = 0,
                uri: String? = url, contentDescription: String? = name) =
    LoadPicture(uri, contentDescription, Modifier.clip(if (circle) CircleShape else RoundedCornerShape(radius.dp)))

/**
 * The receiver is the uri. The named-argument form above clips to a circle or to a rounded
 * rectangle of radius dp, where radius 0 gives square corners; this form passes no clip modifier
 * at all.
 */
@Composable
fun String?.loadPicture(description: String?) = LoadPicture(this, description)

// The composables under the lower-case names their callers use.
@Composable
fun homeExplorer(vm: VmFinder, frgm: FragmentManager) = HomeExplorer(vm, frgm)

@Composable
fun siteExplorer(vm: VmExplorer) = SiteExplorer(vm)

@Composable
fun bookExplorer(vm: VmExplorer) = BookExplorer(vm)

@Composable
fun homeThemeView(vm: VmFinder?, element: FeatureSection) = HomeThemeView(vm, element)

@Composable
fun bookView(book: Book2) = BookView(book)

@Composable
fun catalogArea(modifier: Modifier = Modifier, vm: VmExplorer) = CatalogArea(modifier, vm)

@Composable
fun booksList(vm: VmExplorer) = BooksList(vm)

@Composable
fun bookListHomeScreen(item: Tab) = BookListHomeScreen(item)

@Composable
fun bookCatalogHomeScreen(vm: VmExplorer? = null, tid: Int = 0) = BookCatalogHomeScreen(vm, tid)

@Composable
fun tagClips(items: List<String>, selected: Int = 0, onSelectChange: (Int) -> Unit) = TagClips(items, selected, onSelectChange)

@Composable
fun youColorChip(selected: Boolean, text: String, modifier: Modifier = Modifier, color: Color? = null, onclick: () -> Unit) =
    YouColorChip(selected, text, modifier, color, onclick)

@Composable
fun youtubeChip(selected: Boolean, text: String, modifier: Modifier = Modifier, onClick: () -> Unit) =
    YoutubeChip(selected, text, modifier, onClick)

/** The sheet is moving (between its current and target place). */
@OptIn(ExperimentalMaterialApi::class)
val ModalBottomSheetState.isAnimationRunning get() = currentValue != targetValue

@Composable
fun novelProfile(vm: VmProfile) = NovelProfile(vm)

@Composable
fun novelHeader(vm: VmProfile) = NovelHeader(vm)

@Composable
fun novelBody(vm: VmProfile) = NovelBody(vm)

@Composable
fun renderUIChangeMain(vm: VmChange, ui: SourceChanger) = UIChangeMain(vm, ui)

/** Searching turns the chapter counts off until the search ends (cancelSearch). */
val VmChange.searchEnabled get() = active

/**
 * Writes active, the same field that searchEnabled reads, so the two work as a property pair.
 */
fun VmChange.setSearchEnabled(on: Boolean) {
    active = on
}

fun VmChange.setListener(cb: VmChange.BookCallback) {
    listener = cb
}
