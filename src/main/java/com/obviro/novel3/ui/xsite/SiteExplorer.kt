/*
 * Builds the Compose screens for browsing a site: a row of theme tabs, rows of catalog filters,
 * and either a paged book list or a set of featured sections. SiteExplorer wraps SiteMainScreen in
 * a collapsing top bar. SiteMainScreen asks the view model for themes, then stacks ThemeBar over a
 * second collapsing scaffold whose header is CatalogArea and whose body is BooksList. All data
 * comes from VmExplorer LiveData observed as Compose state, and user choices go back through
 * vm.selectTab and vm.selectCatalog. ThemeBar and the inner scaffold share one toolbar state, so
 * picking a tab can re-expand the catalog header.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.Surface
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.launch
import me.onebone.toolbar.CollapsingToolbarScaffold
import me.onebone.toolbar.CollapsingToolbarScaffoldState
import me.onebone.toolbar.ScrollStrategy
import me.onebone.toolbar.rememberCollapsingToolbarScaffoldState
import unnamed.BookNavigator
import unnamed.BookTags
import unnamed.Book2
import unnamed.Catalog2
import unnamed.FeatureSection
import unnamed.HomeNovels
import unnamed.ItemDefaults
import unnamed.XuiStyle
import kotlin.math.roundToInt

@Composable
fun MGrid(size: Int, nColumns: Int = 3, fnc: @Composable (Int) -> Unit) {
    // Ceiling division gives enough rows to hold every cell; for example, size 7 with 3 columns
    // gives (7 + 2) / 3 = 3 rows.
    val rows = (size + nColumns - 1) / nColumns
    LazyColumn {
        items(rows) { row ->
            Row(horizontalArrangement = Arrangement.SpaceBetween) {
                repeat(nColumns) { column ->
                    val index = row * nColumns + column
                    // Only the last row can be partial; with size 7 and 3 columns, row 2 renders
                    // index 6 and skips indices 7 and 8.
                    if (index < size) {
                        fnc(index)
                    }
                } // repeat nColumns
            } // Row
        } // items
    }
}

@Composable
fun ScrollableBox(vm: VmExplorer, scrollState: LazyListState) {
    // get top of list progress: 1 while the first item is fully shown, 0 once it has scrolled away
    val topOfListProgress by remember {
        // derivedStateOf turns scroll offsets into one fraction, so readers recompose only when
        // that fraction changes, not on every scroll event that leaves it the same.
        derivedStateOf {
            if (scrollState.firstVisibleItemIndex > 0) {
                0f
            } else {
                val firstVisibleItem = scrollState.layoutInfo.visibleItemsInfo.firstOrNull()
                if (firstVisibleItem != null) {
                    // The fraction shrinks linearly with the first item's scroll offset; for
                    // example, an offset of 50 px on a 200 px item gives 1 - 50/200 = 0.75.
                    1f - scrollState.firstVisibleItemScrollOffset.toFloat() / firstVisibleItem.size
                } else {
                    1f
                }
            }
        }
    }
    val modifier = Modifier
        .fillMaxWidth()             // 绑定父容器宽度100%
        .padding(start = 8.dp, end = 8.dp)   // 填充内边距
        .background(Color.LightGray)
        .layout { measurable, constraints ->
            val placeable = measurable.measure(constraints)
            // The cut height is the hidden share of the measured height; for example, a 120 px box
            // at progress 0.75 loses 30 px and reports a height of 90 px.
            val cutHeight = (placeable.height * (1f - topOfListProgress)).roundToInt()
            layout(placeable.width, placeable.height - cutHeight) {
                // Placing the content at -cutHeight shifts it up, so the part that disappears is
                // the top while the bottom edge stays in place.
                placeable.placeRelative(0, -cutHeight)
            }
        }
    Box(modifier, contentAlignment = Alignment.Center) {
        CatalogArea(vm = vm)
    }
}

@Composable
fun SiteExplorer(vm: VmExplorer) {
    val context = LocalContext.current

    // ScrollStrategy.EnterAlways lets the top bar collapse on scroll down and return as soon as
    // the user scrolls up, wherever the body happens to be.
    CollapsingToolbarScaffold(
        modifier = Modifier.fillMaxSize(),
        state = rememberCollapsingToolbarScaffoldState(),
        scrollStrategy = ScrollStrategy.EnterAlways,
        toolbar = {
            TopAppBar(
                title = { siteExplorerTitle(vm) },
                navigationIcon = { siteExplorerActions(context) },
            )
        },
        body = { SiteMainScreen(vm) }
    )
}

@Composable
fun SiteMainScreen(vm: VmExplorer) {
    Column(
        modifier = Modifier.background(color = MaterialTheme.colors.background)
    ) {
        // The effect is keyed on vm, so fetchTheme runs when this screen enters composition and
        // again only if a different view model is passed, not on every recomposition.
        LaunchedEffect(vm) { vm.fetchTheme() }

        // The state is created here, not inside the scaffold, so ThemeBar can use the same
        // instance to expand the catalog header.
        val toolbarScaffoldState = rememberCollapsingToolbarScaffoldState()

        // The high zIndex keeps the tab row drawn above its sibling scaffold while that scaffold's
        // header collapses and expands.
        ThemeBar(
            modifier = Modifier
                .fillMaxWidth()
                .zIndex(9999f), vm, toolbarScaffoldState)
        CollapsingToolbarScaffold(
            modifier = Modifier.fillMaxSize(),
            state = toolbarScaffoldState,
            scrollStrategy = ScrollStrategy.EnterAlways,
            toolbar = {
                CatalogArea(vm = vm)
            },
            body = {
                BooksList(vm)
            },
        )
    }
}

@Composable
fun ThemeBar(modifier: Modifier = Modifier, vm: VmExplorer, scaffoldState: CollapsingToolbarScaffoldState) {
    val scope = rememberCoroutineScope()
    val data by vm.themeList.observeAsState(emptyList())
    // The tab row is shown only when there are at least two themes; with zero or one theme,
    // nothing is composed and the remembered tab index is dropped.
    if (data.isNotEmpty() && data.size >= 2) {
        // vm.currentIndex is read only when this state is first created; later changes to it in
        // the view model do not move the selection while this block stays composed.
        var tabIndex by remember { mutableStateOf(vm.currentIndex) }

        TabRow(selectedTabIndex = tabIndex, modifier = modifier) {
            data.forEachIndexed { index, theme ->
                Tab(
                    selected = (tabIndex == index),
                    onClick = {
                        if (tabIndex != index) {
                            tabIndex = index
                            vm.selectTab(theme)
                        }
                        scope.launch {
                            scaffoldState.toolbarState.expand()
                        }
                    },
                    text = {
                        Text(text = theme.name)
                    },
                )
            }
        }
    }
}

@Composable
fun BookView(book: Book2) {
    val context = LocalContext.current
    // The tags are computed once per composition of this row and decide whether the tag strip is
    // shown at all.
    val tags = BookTags.tagsOf(book)
    Row(modifier = Modifier
        .padding(6.dp)
        .fillMaxWidth()
        .clickable {
            BookNavigator.instance.navigate(context, book)
        }) {

        Card(modifier = Modifier
            .width(76.dp)
            .height(104.dp), shape = RoundedCornerShape(10.dp),
            elevation = 4.dp
        ) {
            book.cover.loadPicture(description = book.name)
        }

        Column(
            modifier = Modifier
                .padding(start = 10.dp)
                .fillMaxWidth()) {

            Text(text = book.name, overflow = TextOverflow.Ellipsis, maxLines = 1)

            Text(text = book.author, color = Color.Gray)

            if (tags.isNotEmpty()) {
                // Tags that do not fit the width scroll sideways in a single line instead of
                // wrapping.
                Row(modifier = Modifier.horizontalScroll(ScrollState(0))) {
                    XuiStyle.tagList(tags)
                }
            }//if(tags)

            Spacer(modifier = Modifier.height(2.dp))

            if (!book.intro.isNullOrEmpty()) {
                // intro is nullable; the elvis fallback only satisfies the type, because the check
                // above has already excluded null and empty values.
                Text(text = book.intro ?: "", modifier = Modifier.alpha(0.7f), color = Color.Gray,
                    fontSize = 12.sp)
            }
        }// Column

    } // Row
}

@Composable
fun BooksList(vm: VmExplorer) {
    val books by vm.bookList.observeAsState(emptyList())
    val isFeature by vm.homeLoading.observeAsState(false)
    val homes by vm.homeList.observeAsState(emptyList())
    val isLoading by vm.loading.observeAsState(false)
    val hasMore = vm.hasMore

    // Checks run in order: loading, or no books and no home sections, shows the indicator first,
    // and the flag is passed on unchanged.
    if (isLoading || (books.isEmpty() && homes.isEmpty())) {
        loadingIndicator(isLoading)
        return
    }

    // When homeLoading is true, the featured sections from homeList replace the book list, even if
    // books is not empty.
    if (isFeature) {
        FeatureView(homes)
        return
    }

    // This state and the scroll state are created only after the early returns, so each pass
    // through loading or feature mode discards them and restarts at size 0 at the top.
    val lastSize = remember { mutableStateOf(0) }
    val scrollState = rememberLazyListState()
    // jump back to the top when the list was replaced rather than extended by a next page
    LaunchedEffect(books) {
        // A list that did not grow counts as a replacement; for example, going from 20 to 40 books
        // keeps the position (next page), while going from 40 to 20, or from 20 to 20, scrolls
        // back to the first item.
        if (lastSize.value >= books.size) {
            scrollState.scrollToItem(0)
        }
        lastSize.value = books.size
    }

    LazyColumn(modifier = Modifier
        .fillMaxWidth()
        .padding(10.dp), state = scrollState,
    ) {
        // Keys are positions, not book identities, so after a replacement, Compose matches rows by
        // index rather than by book.
        items(books.size, key = { it }) { index ->
            BookView(book = books[index])
        } // items
        if (hasMore) {
            // The load-more button is appended as one extra item after the last book, only while
            // vm.hasMore is true.
            item {
                XuiStyle.loadMoreButton(vm)
            } // item
        } // if
    } // LazyColumn
}

@Composable
fun BottomCatalogBar(vm: VmExplorer) {
    val catalogs by vm.catalogList.observeAsState(emptyList())
    Column(
        modifier = Modifier
            .padding(10.dp)
            .defaultMinSize(minHeight = 200.dp)
    ) {
        XuiStyle.bar { Text("分类筛选:") }

        // Each bar gets no preselected id here, so each one starts with its first entry
        // highlighted.
        CatalogSet(catalogs) {
            vm.selectCatalog(it)
        }

        Spacer(modifier = Modifier.height(30.dp))
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BottomSheetDrawer(innerPadding: PaddingValues, vm: VmExplorer) {

    val cs = rememberBottomSheetScaffoldState()
    val csm =
        rememberModalBottomSheetState(initialValue = ModalBottomSheetValue.Hidden)
    // The sheet holds the catalog filter and the main content is the full SiteMainScreen, so a
    // choice made in the sheet reaches the same vm.selectCatalog as the header rows.
    BottomSheetScaffold(
        sheetContent = {
            BottomCatalogBar(vm)
        },
        scaffoldState = cs,
        sheetBackgroundColor = MaterialTheme.colors.primary,
        backgroundColor = MaterialTheme.colors.background,
        sheetPeekHeight = if (!csm.isAnimationRunning && !csm.isVisible) 65.dp else 0.dp,
        content = {
            SiteMainScreen(vm)
        },
    )
}

@Composable
fun CatalogActionBar(items: List<Catalog2>, modifier: Modifier = Modifier, onChange: (Catalog2) -> Unit, isMin: Boolean = false) {
    // isMin only sets the starting state; because remember has no key, later changes to isMin are
    // ignored.
    var isHide by remember { mutableStateOf(isMin) }
    if (isHide) {
        FloatingActionButton(onClick = { isHide = false }, modifier = modifier.padding(16.dp)) {
            Icon(Icons.Default.Menu, contentDescription = null)
        }
    } else {
        FloatingActionButton(onClick = {}, modifier = modifier.padding(16.dp)) {
            CatalogSet(items = items, onChange = onChange)
        }
    }
}

@Composable
fun CatalogArea(modifier: Modifier = Modifier, vm: VmExplorer) {
    val catalogs by vm.catalogList.observeAsState(emptyList())
    if (catalogs.isEmpty()) return
    // Maps catalog types to default entries; a type missing from the map passes "", and CatalogBar
    // then falls back to the first entry.
    val catalogMap = vm.navigator.defaults()
    Column(modifier = modifier.padding(horizontal = 6.dp, vertical = 6.dp)) {
        catalogs.forEach { catalog ->
            val catalogType = catalogMap[catalog.type]
            CatalogBar(catalog, catalogType?.id ?: "",
                onChange = { vm.selectCatalog(it) }
            ) // onChange
        } // forEach
    }  // Column
}

@Composable
fun CatalogAreaSet(catalogs: List<Catalog2>, vm: VmExplorer) {
    // Unlike CatalogArea, the defaults come from defaultsOf with the given list, and the
    // empty-list case is not returned early.
    val catalogMap = vm.navigator.defaultsOf(catalogs)
    Column {
        catalogs.forEach { catalog ->
            val catalogType = catalogMap[catalog.type]
            CatalogBar(catalog, catalogType?.id ?: "",
                onChange = { vm.selectCatalog(it) }
            ) // onChange
        } // forEach
    }
}

@Composable
fun CatalogBar(catalog: Catalog2, selected: String = "", onChange: (Catalog2) -> Unit) {
    // category must be non-null for every catalog passed here; a null value throws when the bar is
    // composed.
    val category = catalog.category!!

    // An empty selected value falls back to the first entry's id, or to "" when the category is
    // empty; for example, entries [a, b] with selected "" start on a.
    val initialId = if (selected.isEmpty()) {
        category.firstOrNull()?.id ?: ""
    } else selected
    // tabIndex holds an entry id, not a position. It is reset only when a different catalog is
    // passed; a new selected value for the same catalog does not change the highlight.
    var tabIndex by remember(catalog) { mutableStateOf(initialId) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // item name
        if (catalog.title.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .padding(vertical = 2.dp)
                    .padding(end = 8.dp)
            ) {
                Text(text = catalog.title)
            }
        }

        // item scroll section
        LazyRow {
            items(category.size, key = { it }) { index ->
                val item = category[index]
                Text(
                    text = item.title,
                    color = if (item.id == tabIndex) MaterialTheme.colors.primary else Color.Unspecified,
                    modifier = Modifier
                        .padding(horizontal = 6.dp)
                        .clickable {
                            tabIndex = item.id ?: ""
                            // The tapped entry, not the parent catalog, is passed to onChange; the
                            // highlight updates locally before the callback runs.
                            onChange(item)
                        }
                )
            }
        }
    }
}

@Composable
fun CatalogSet(items: List<Catalog2>, modifier: Modifier = Modifier, onChange: (Catalog2) -> Unit) {
    Column(modifier = modifier) {
        items.forEach { catalog ->
            CatalogBar(catalog = catalog, onChange = onChange)
        }
    }
}

@Composable
fun FeatureView(items: List<FeatureSection>) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(10.dp)
            .verticalScroll(rememberScrollState())) {

        // count is incremented before it is used, so the first section sees 2 and the second sees
        // 3, which makes untyped sections start with ListView3 and then alternate.
        var count = 1

        items.forEach { homePart ->

            count++
            Column(modifier = Modifier.padding(8.dp)) {

                Text(text = homePart.name, fontSize = 16.sp, fontWeight = FontWeight.Bold)

                // sections without an explicit type alternate between the two layouts
                val t = if (homePart.type > 0) homePart.type else count % 2

                val novels = HomeNovels.novelsOf(homePart)

                when (t) {
                    0 -> {
                        ListView3(novels)
                    }
                    1 -> {
                        ListView2(novels)
                    }
                    else -> {}
                } // when type

            }
        } // forEach home part
    }
}

@Composable
fun HideableBox(vm: VmExplorer) {
    Surface(modifier = Modifier.background(Color.White)) {
        CatalogArea(vm = vm)
    }
}

@Composable
fun HideableBoxV2(vm: VmExplorer, scrollState: LazyListState) {
    val catalogs by vm.catalogList.observeAsState(emptyList())
    if (catalogs.isEmpty()) return

    val catalogMap = vm.navigator.defaultsOf(catalogs)
    Surface(modifier = Modifier
        .background(Color.White)
        .fillMaxWidth()) {
        // When isListVisible reports false, only a 1 dp spacer is shown, which reduces the bar to
        // a thin line instead of removing the Surface.
        if (isListVisible(scrollState)) {
            Column {
                catalogs.forEach { catalog ->
                    val catalogType = catalogMap[catalog.type]
                    CatalogBar(
                        catalog, catalogType?.id ?: "", onChange = { vm.selectCatalog(it) }
                    ) // onChange
                } // forEach
            } // Column

        } else {
            Spacer(modifier = Modifier.height(1.dp))
        }

    } // Surface
}

@Composable
fun ListView1(novels: List<Book2>) {
    val context = LocalContext.current

    // grid is given the item count and builds each cell from an index into novels, so the indices
    // it passes must stay below novels.size.
    grid(novels.size) { novelIndex ->
        val novelPart = novels[novelIndex]
        Column(
            modifier = Modifier
                .padding(4.dp)
                .padding(top = 10.dp)
                .width(100.dp)
                .clickable { BookNavigator.instance.navigate(context, novelPart) }
        ) {
            Card(
                modifier = Modifier
                    .width(100.dp)
                    .height(140.dp), shape = RoundedCornerShape(10.dp),
                elevation = 4.dp
            ) {
                novelPart.cover.loadPicture(description = novelPart.name)
            }
            XuiStyle.bar {
                Text(text = novelPart.name)
            }
        }
    }
}

@Composable
fun ListView2(novels: List<Book2>) {
    val context = LocalContext.current
    // columns = 2 places two cells per row here, unlike the call in ListView1.
    grid(novels.size, columns = 2) { novelIndex ->
        val novelPart = novels[novelIndex]
        Row(
            modifier = Modifier
                .padding(4.dp)
                .padding(top = 10.dp)
                .fillMaxWidth(0.3f)
                .height(104.dp)
                .clickable { BookNavigator.instance.navigate(context, novelPart) }
        ) {

            Card(
                modifier = Modifier
                    .width(76.dp)
                    .height(104.dp), shape = RoundedCornerShape(10.dp),
                elevation = 4.dp
            ) {
                novelPart.cover.loadPicture(description = novelPart.name)
            }

            Column(
                modifier = Modifier
                    .padding(start = 10.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = novelPart.name,
                    modifier = Modifier.fillMaxWidth(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                Text(text = novelPart.author, fontSize = 12.sp)

            }
        }
    }
}

@Composable
fun ListView3(novels: List<Book2>, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    grid(novels.size, modifier = modifier) { novelIndex ->
        val novelPart = novels[novelIndex]
        // Each cell's layout, and any click handling, come from ItemDefaults.bookItem rather than
        // from code in this file.
        ItemDefaults.bookItem(novelPart)
    }
}
