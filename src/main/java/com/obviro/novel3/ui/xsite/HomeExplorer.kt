/*
 * Builds the Compose screens for browsing books. A tabbed explorer switches between pages using
 * chips. There is also a feed of feature sections, a grid of book-source sites with a group filter
 * and a per-site menu, and list screens backed by a VmExplorer. VmFinder is the shared state
 * holder: screens start loads on it and observe its LiveData (homeItems, filteredSources,
 * sourceGroups, tabGroups) through observeAsState, and user actions call back into it. Tab choice
 * lives in a remembered index that TagClips reports through a callback, and the matching page
 * lambda is invoked inside the scaffold or column.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentManager
import com.dalnovan.NSource
import io.legado.app.data.entities.BookSource
import me.onebone.toolbar.CollapsingToolbarScaffold
import me.onebone.toolbar.ScrollStrategy
import me.onebone.toolbar.rememberCollapsingToolbarScaffoldState
import unnamed.Book2
import unnamed.FeatureSection
import unnamed.HomeConfig
import unnamed.HomeNovels
import unnamed.ItemDefaults
import unnamed.Router
import unnamed.SourceAdapter
import unnamed.TagStore
import unnamed.Tab
import unnamed.XuiStyle

@Composable
fun HomeExplorer(vm: VmFinder, frgm: FragmentManager) {
    // The starting tab comes from HomeConfig.defaultTab(). Every chip change is written both to
    // this state and to TagStore.
    val tagId = remember { mutableStateOf(HomeConfig.defaultTab()) }
    // A page's position in this list is the index that TagClips reports, that TagStore saves and
    // that picks the page below, so reordering entries changes which page a saved index opens.
    val items = listOf<Pair<String, @Composable BoxScope.() -> Unit>>(
        "舊版" to { MyFragmentView(frgm) },
        "推薦" to { HomeFScreen(vm) },
        "排行" to HomeExplorerLambdas.rankingTabLambda,
        "分類" to HomeExplorerLambdas.boxLambdaDefault,
        "書單" to HomeExplorerLambdas.bookListTabLambda,
        "女生" to HomeExplorerLambdas.boxLambdaAlt,
        "網站" to { SitesGridV2(vm) }
    )
    CollapsingToolbarScaffold(
        modifier = Modifier.fillMaxSize(),
        state = rememberCollapsingToolbarScaffoldState(),
        scrollStrategy = ScrollStrategy.EnterAlways,
        toolbar = {
            Surface(modifier = Modifier.fillMaxWidth()) {
                TagClips(items.map { it.first }, tagId.value) {
                    tagId.value = it
                    TagStore.instance.saveTagId(it)
                }
            }
        }
    ) {
        Box(modifier = Modifier.padding(4.dp), contentAlignment = Alignment.TopStart) {
            // A stored index outside the list falls back to the first page instead of throwing.
            // For example, index 9 with these seven entries shows the first page.
            val (_, page) = items.getOrNull(tagId.value) ?: items.first()
            page()
        }
    }
}

@Composable
fun TagClips(
    items: List<String>,
    selected: Int = 0,
    onSelectChange: (Int) -> Unit
) {
    // The highlight is local state seeded from selected only on first composition. Because
    // remember has no key, a later different selected argument does not move it; only a tap does.
    // A tap updates this state first and then reports the index.
    var tag by remember { mutableStateOf(selected) }
    Row {
        val chipColor = Color(0xFF4CAF50.toInt())
        for (index in items.indices) {
            val label = items[index]
            val isSelected = tag == index
            youColorChip(isSelected, label, Modifier.padding(horizontal = 2.dp), chipColor) {
                tag = index
                onSelectChange(index)
            }
        }
    }
}

@Composable
fun HomeFScreen(
    vm: VmFinder
) {
    // Keyed on vm, so the load starts once when this screen enters composition, and again only if
    // a different VmFinder is passed.
    LaunchedEffect(vm) { vm.loadHomeItems(false) }
    val features by vm.homeItems.observeAsState(emptyList())
    // A null list and an empty list both show LoadingView. A load that yields no sections
    // therefore keeps showing it.
    if (features.isNullOrEmpty()) {
        LoadingView(true)
        return
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        for (element in features) {
            HomeThemeView(vm, element)
        }
    }
}

@Composable
fun HomeThemeView(vm: VmFinder?, element: FeatureSection) {
    // A section with a theme gets a link that opens that theme through Router. Only when the theme
    // also has a catalog are its books queried live; otherwise the books are built from the
    // section itself by HomeNovels.toBooks.
    val theme = element.theme
    val catlog = theme?.catalog
    val context = LocalContext.current

    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(text = element.name, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        if (theme != null) {
            Text(
                text = "檢視更多",
                modifier = Modifier
                    .alpha(0.5f)
                    .clickable { Router.get().openTheme(context, theme) }
            )
        }
    }
    if (catlog != null) {
        // catlog is non-null only when theme is non-null, so theme!! holds here. vm, however, must
        // be non-null for any section that carries a catalog. Keying on theme gives each theme its
        // own HomeCloum, reused across recompositions.
        val vmCloum = remember(theme) { vm!!.newHomeCloum(theme!!) }
        val catlogNames = catlog.map { c -> c.title }
        // The copy is a separate object, so reassigning req.catalog below leaves theme.catalog
        // whole for the chip callback to index into. The request only ever carries one catalog
        // entry, starting with the first, queried once per section.
        val req = remember(theme) { theme!!.copy(catalog = null) }
        // catlog.first() throws on an empty catalog, so a theme with a catalog must hold at least
        // one entry. The chip callback below reuses the same req and vmCloum, replacing the
        // catalog with the tapped entry before each query.
        LaunchedEffect(theme) {
            req.catalog = listOf(catlog.first())
            vmCloum.queryHome(req)
        }
        XuiStyle.ChipTabs(catlogNames) { index ->
            req.catalog = listOf(catlog[index])
            vmCloum.queryHome(req)
        }
        // Shows whatever vmCloum.items() holds for this section, whether the last query came from
        // the effect or from a chip tap.
        HomeThemeBooksView(vmCloum)
    } else {
        HomeSmartBooksView(HomeNovels.toBooks(element))
    }
}

@Composable
fun HomeSmartBooksView(books: List<Book2>) {
    val n = books.size
    // More than six books scroll in a single row; six or fewer go into a grid.
    if (n > 6) {
        LazyRow {
            // Lazy keys must be unique within the row, so two books with equal hashCode in one
            // list would clash. The same holds in HomeThemeBooksView.
            items(books.size, key = { books[it].hashCode() }) {
                ItemDefaults.BookCell(books[it], 1)
            }
        }
    } else {
        // only whole rows of three once there are more than three books
        val nums = if (n > 3) n - (n % 3) else n
        // Traced: 5 books give 5 - 2 = 3 cells and 6 give 6, while 3 or fewer show all. So with
        // four or five books the trailing one or two are not shown.
        BookGrid(nums) {
            ItemDefaults.BookCell(books[it], 1)
        }
    }
}

@Composable
fun HomeThemeBooksView(vm: VmFinder.HomeCloum) {
    // The row stays empty until the HomeCloum's LiveData emits, rather than showing a loading
    // view.
    val books by vm.items().observeAsState(emptyList())
    LazyRow {
        items(books.size, key = { books[it].hashCode() }) {
            ItemDefaults.BookCell(books[it], 1)
        }
    }
}

@Composable
fun KindBookV2(vm: VmFinder) {
    // Group names are plain text cells keyed by index. GridCells.Adaptive(60.dp) fits as many
    // columns of at least 60dp as the width allows.
    val themes by vm.tabGroups.observeAsState(emptyList())
    LazyVerticalGrid(
        columns = GridCells.Adaptive(60.dp),
        contentPadding = PaddingValues(12.dp, 16.dp, 12.dp, 16.dp),
    ) {
        items(themes.size, key = { it }) { index ->
            Text(
                text = themes[index],
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
fun SitesGridV2(vm: VmFinder) {
    val context = LocalContext.current
    // n is the size of the observed list and drives both the count label and the grid size.
    val sList by vm.filteredSources.observeAsState(emptyList())
    val n = sList.size
    Column {
        Row(
            Modifier
                .padding(horizontal = 10.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text("網站數量：")
                Text("$n")
            }
            TagMenu(vm)
        }
        // the extra last cell adds a new site
        ItemDefaults.CardGrid(n + 1, 2) { index ->
            if (index >= n) {
                Card(
                    modifier = Modifier
                        .padding(4.dp)
                        .clickable { newSiteAction(context) },
                    elevation = 8.dp
                ) {
                    Text(
                        text = "➕新增網站", maxLines = 1,
                        modifier = Modifier.padding(10.dp),
                        color = MaterialTheme.colors.primary
                    )
                }
            } else {
                // Indices below n map straight to sources. With n = 4, cells 0 to 3 are sources
                // and cell 4 is the add card.
                val source = sList[index]
                Card(
                    modifier = Modifier
                        .padding(4.dp)
                        .clickable { openSite(context, source) },
                    elevation = 8.dp
                ) {
                    Column(
                        modifier = Modifier.padding(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = source.sourceName, maxLines = 1,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colors.primary,
                                modifier = Modifier.weight(1f),
                                overflow = TextOverflow.Ellipsis
                            )
                            dotMenu(vm, source)
                        }
                        Text(source.bookSourceUrl, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // A null group becomes an empty string, so every card still has its third
                        // line.
                        Text(source.bookSourceGroup ?: "", maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}

@Composable
fun TagMenu(vm: VmFinder) {
    // The index survives recomposition while tags can change; it is only set from indices of the
    // list shown when the menu was opened, and a list that has since shrunk past it shows its first.
    val (selectedIndex, setSelectedIndex) = remember { mutableStateOf(0) }
    // When the group list is empty, nothing is drawn, not even the clickable label row.
    val tags by vm.sourceGroups.observeAsState(emptyList())
    if (tags.isEmpty()) return

    val context = LocalContext.current
    var expanded by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .padding(4.dp)
            .wrapContentSize(Alignment.TopStart)
    ) {
        Row(
            Modifier.clickable { expanded = true },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(tags.getOrElse(selectedIndex) { tags[0] })
            Icon(Icons.Default.ArrowDropDown, "")
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // Picking an item closes the menu, records its index and asks the view model to enable
            // sources of that group. The group name is read from the same tags list that produced
            // the index.
            tags.forEachIndexed { index, s ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    setSelectedIndex(index)
                    vm.enabledByGroup(tags[index])
                }) { Text(s) }
            }
        }
    }
}

@Composable
fun dotMenu(vm: VmFinder, source: BookSource) {
    // Kept as a State object, and not only a delegate, so it can be handed to onDotMenuAction
    // along with the source.
    val expandedState = remember { mutableStateOf(false) }
    var expanded by expandedState

    // closes the menu, applies the chosen action and reloads the list
    fun onAction(action: Int) = onDotMenuAction(vm, source, expandedState, action)

    IconButton(onClick = { expanded = true }) {
        Icon(Icons.Default.MoreVert, "")
    }
    // The DropdownMenu is composed only while open. The cancel item just resets expanded and
    // triggers no action.
    if (expanded) {
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            DropdownMenuItem(onClick = {
                onAction(1)
            }) { Text("置頂") }

            DropdownMenuItem(onClick = {
                onAction(2)
            }) { Text("刪除") }

            Divider()
            // Moving up brings the source to the top, moving down sends it to the end.
            DropdownMenuItem(onClick = {
                onAction(1)
            }) { Text("上移") }

            DropdownMenuItem(onClick = {
                onAction(3)
            }) { Text("下移") }

            DropdownMenuItem(onClick = { expanded = false }) { Text("取消") }
        }
    }
}

@Composable
fun UIFinder(vm: VmFinder) {
    // Unlike HomeExplorer, the index starts at 0 on every new composition and is never saved.
    val tagId = remember { mutableStateOf(0) }
    val items = listOf<Pair<String, @Composable ColumnScope.() -> Unit>>(
        "推薦" to { HomeFScreen(vm) },
        "網站" to { SitesGridV2(vm) },
        "標籤" to { KindBookV2(vm) }
    )
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        XuiStyle.HeaderBar(
            Modifier.padding(top = 10.dp),
        ) {
            val names = items.map { p -> p.first }
            TagClips(names, tagId.value) { tagId.value = it }
        }
        // Direct indexing stays in range because TagClips only reports indices of names, which is
        // built from this same list. The page runs in this Column's scope.
        items[tagId.value].second(this)
    }
}

@Composable
fun BookListHomeScreen(theme: Tab) {
    val owner = LocalLifecycleOwner.current
    // remember has no key, so the VmExplorer is built once for this composition using the first
    // theme passed; a later theme does not rebuild it. The source is looked up by theme.source and
    // adapted before the tab is set.
    val vm = remember {
        VmExplorer(owner, SourceAdapter.of(NSource.getSourceById(theme.source))).apply { setTab(theme) }
    }
    // catalogArea in the collapsing toolbar and booksList in the body share this one vm.
    CollapsingToolbarScaffold(
        modifier = Modifier.fillMaxSize(),
        state = rememberCollapsingToolbarScaffoldState(),
        scrollStrategy = ScrollStrategy.EnterAlways,
        toolbar = { catalogArea(vm = vm) }
    ) {
        booksList(vm)
    }
}

@Composable
fun BookCatalogHomeScreen(vm: VmExplorer? = null, tid: Int = 0) {
    val cards = listOf(listOf(4L, 1L), listOf(5L, 2L))
    // An out-of-range tid draws nothing. Each entry pairs a source id with a tab id: tid = 1 looks
    // up source 5 and sets Tab("2", "").
    val theme = cards.getOrNull(tid) ?: return
    val owner = LocalLifecycleOwner.current
    // Keyed on tid, so a new tid builds a new VmExplorer for the new pair, while recompositions
    // with the same tid reuse it.
    val vm = remember(tid) {
        VmExplorer(owner, SourceAdapter.of(NSource.getSourceById(theme[0]))).apply { setTab(Tab(theme[1].toString(), "")) }
    }
    CollapsingToolbarScaffold(
        modifier = Modifier.fillMaxSize(),
        state = rememberCollapsingToolbarScaffoldState(),
        scrollStrategy = ScrollStrategy.EnterAlways,
        toolbar = { catalogArea(vm = vm) }
    ) {
        booksList(vm)
    }
}

@Composable
fun FloatingSiteButton(vm: VmFinder) {
}
