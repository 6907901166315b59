/*
 * Builds a Compose panel that lists BookEntry rows for one book and reports a tapped row's book to
 * the view model's listener. UIChangeMain sizes the panel, adds a title bar whose close button
 * calls ui.dismiss(), and hosts HomeSourcesScreen. HomeSourcesScreen observes vm.liveChapters,
 * draws one row per entry, and puts a check mark on the row whose key equals vm.bookUrl. Outside
 * search mode each row ends with ChapterView, which observes a per-entry chapter state from
 * VmChange to choose between a loading indicator, an error label and a chapter count.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.fennorel.xcore.formatUpdateTime
import unnamed.BookEntry
import unnamed.XuiStyle
import unnamed.keyOf
import unnamed.sourceName

/**
 * Draws nothing while search mode is on. Otherwise the observed state picks the branch: 0 is the
 * initial value and shows the loading indicator, -1 shows the error label, and any other value
 * shows a count taken from entry.chapterCount() rather than from the observed number.
 */
@Composable
fun ChapterView(vm: VmChange, entry: BookEntry) {
    if (vm.searchEnabled) return
    // The LiveData is fetched once and kept across recompositions, so vm.chapterState is not
    // called again on each redraw.
    val chapterCount = remember { vm.chapterState(entry) }.observeAsState(0).value;
    when (chapterCount) {
        0 -> renderLoadingIndicator(XuiStyle)
        -1 -> Text("章節錯", fontSize = 14.sp)
        else -> Text("共${entry.chapterCount()}章", fontSize = 14.sp)
    }
}

@Composable
fun HomeSourcesScreen(vm: VmChange) {
    // Starts as an empty list, so the empty view shows until the LiveData first emits.
    val sources: List<BookEntry> by vm.liveChapters.observeAsState(listOf());
    // Read once on first composition; later changes to vm.bookUrl do not move the check mark.
    val current = remember { vm.bookUrl }

    if (sources.isNullOrEmpty()) {
        renderEmpty(true)
    } else {
        LazyColumn(modifier = Modifier.fillMaxWidth().padding(10.dp)) {
            // Rows are keyed by position, so an entry that changes index is treated as a different
            // item.
            items(sources.size, key = { index -> index }) { it ->
                val entry = sources[it]
                val book = entry.book()
                // Any uptime of 1 or more is formatted as a time; 0 or a negative value falls back
                // to the fixed unknown-time label.
                val update = when {
                    1 <= book.uptime -> "${formatUpdateTime(book.uptime)}更新"
                    else -> "未知更新時間"
                }

                Row(
                    modifier = Modifier.padding(6.dp).fillMaxWidth().clickable {
                        // If no listener is set, the tap does nothing.
                        vm.listener?.onBook(book)
                    },
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The fixed 20dp slot keeps titles aligned whether or not the check mark
                        // is drawn.
                        Box(
                            modifier = Modifier.width(20.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            if (current == book.keyOf()) {
                                Text("✔")
                            }
                        }
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(book.update, fontSize = 14.sp, maxLines = 1,
                                overflow = TextOverflow.Ellipsis)
                            Text(
                                "$update - ${book.sourceName()}",
                                fontSize = 10.sp, color = Color.Gray,
                            )
                        }
                    }
                    // ChapterView checks search mode itself too, so the chapter column is hidden
                    // in search mode either way.
                    if (!vm.searchEnabled) {
                        ChapterView(vm, entry)
                    }
                }
            }
        }
    }
}

@Composable
fun UIChangeMain(vm: VmChange, ui: SourceChanger) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Fixed at first composition to 60% of screen height; for example, 800dp gives a 480dp panel.
    val height = remember { configuration.screenHeightDp.dp * 0.6f }

    // Lets scrolling in the inner list work with a scrolling View container that hosts this
    // Compose content.
    val mainPager = rememberNestedScrollInteropConnection()
    Box(
        modifier = Modifier.height(height).fillMaxWidth().nestedScroll(mainPager),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TopAppBar(
                title = {//title for page
                    Text(vm.bookName)
                },
                actions = {//close button
                    IconButton(onClick = { ui.dismiss() }) {
                        Icon(Icons.Filled.Close, contentDescription = null)
                    }
                }
            )
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                HomeSourcesScreen(vm)
            }
        }
    }
}
