/*
 * Builds the Compose screen for a single book's profile: NovelProfile places a collapsing-toolbar
 * scaffold under a Scaffold whose centered floating slot holds a row of action buttons. Every
 * composable reads its state from the shared VmProfile by calling observeAsState on its LiveData
 * getters. Each one recomposes when the view model posts a new value, and user clicks go back to
 * the view model as plain calls such as toggleShelf, startReading, changeSource and reset. The
 * single tips-enabled LiveData drives the spinners in Chapter, Source and readButton. NovelHeader
 * and NovelBody draw nothing until the book LiveData holds a value.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.FabPosition
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import me.onebone.toolbar.CollapsingToolbarScaffold
import me.onebone.toolbar.ScrollStrategy
import me.onebone.toolbar.rememberCollapsingToolbarScaffoldState
import unnamed.Book2
import unnamed.BookNavigator
import unnamed.BookTags
import unnamed.FeatureSection
import unnamed.XuiStyles

@Composable
fun Chapter(vm: VmProfile) {
    // The initial values false and emptyList() are used until each LiveData first emits, so the
    // card starts with no spinner and no chapter count.
    val isLoading by vm.getTipsEnabledLive().observeAsState(false)
    val chapters by vm.getResultsLive().observeAsState(emptyList())
    Card(
        modifier = Modifier
            .padding(4.dp)
            .xuiClickable {
                // Tapping the card does nothing while the chapter list is empty; reset is only
                // requested once chapters have arrived.
                if (chapters.isNotEmpty()) {
                    vm.reset()
                }
            },
        elevation = 1.dp,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(text = "目錄")
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The loading state wins over the count: while the spinner shows, the count is
                // hidden even if chapters are already known.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(8.dp).size(10.dp),
                        color = Color.Red,
                        strokeWidth = 2.dp
                    )
                } else if (chapters.isNotEmpty()) {
                    // With a 120-element list, for example, this shows the count text built from
                    // chapters.size as 共120章.
                    Text(text = "共${chapters.size}章")
                }
            }
        }
    }
}

@Composable
fun FloatingButton(vm: VmProfile) {
    Row(
        modifier = Modifier.height(50.dp).padding(horizontal = 16.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // All three children use weight 1f, so after the two 2dp spacers the remaining width is
        // split into equal thirds.
        favButton(
            modifier = Modifier.fillMaxSize().weight(1f),
            vm
        )
        Spacer(modifier = Modifier.width(2.dp))
        readButton(
            modifier = Modifier.fillMaxSize().weight(1f),
            vm
        )
        Spacer(modifier = Modifier.width(2.dp))
        // This button and the Source card both call changeSource, so either one can start a change
        // of source.
        Button(
            onClick = {
                vm.changeSource()
            },
            modifier = Modifier.fillMaxSize().weight(1f),
            content = { Text("換源") }
        )
    }
}

@Composable
fun NovelBody(vm: VmProfile) {
    val book: Book2? by vm.getBookLive().observeAsState()
    // Returning early from a composable emits no UI for this pass; once getBookLive emits a
    // non-null book, observeAsState triggers a recomposition that draws the body.
    val selected = book ?: return
    Column(
        modifier = Modifier.fillMaxWidth().padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // A null intro is shown as an empty string and is capped at six lines.
            XuiStyles.xuiText(desc = selected.intro ?: "", maxLines = 6)
        }
        Spacer(modifier = Modifier.height(10.dp))
        // These sections observe their own LiveData, so each can recompose independently of the
        // book value read above.
        Chapter(vm)
        Source(vm)
        Related(vm)
    }
}

@Composable
fun NovelHeader(vm: VmProfile) {
    val book: Book2? by vm.getBookLive().observeAsState()
    val selected = book ?: return
    val context = LocalContext.current
    // The tags are recomputed from the current book on every recomposition of the header.
    val tags = BookTags.of(selected)
    Row(
        modifier = Modifier.fillMaxWidth().padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Card(
            modifier = Modifier.width(76.dp).height(104.dp),
            shape = RoundedCornerShape(10.dp),
            elevation = 4.dp
        ) {
            // The cover is clipped by the card's 76x104dp size and 10dp rounded corners.
            loadPicture(url = selected.cover, contentDescription = selected.name)
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = selected.name,
                modifier = Modifier.padding(horizontal = 10.dp).clickable {
                    BookNavigator.getInstance().onNameClick(context, selected.name)
                },
                style = MaterialTheme.typography.h5,
            )
            // The author link and its spacer appear only when author is neither null nor empty;
            // the ?: "" below only satisfies the nullable type.
            if (selected.author.isNullOrEmpty().not()) {
                Spacer(modifier = Modifier.height(6.dp))
                XuiStyles.xuiLink(text = selected.author ?: "") {
                    BookNavigator.getInstance().onAuthorClick(context, selected)
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            // The source link follows the same rule as the author: it is skipped for a null or
            // empty sourceName, and its 4dp spacer above still remains.
            if (selected.sourceName.isNullOrEmpty().not()) {
                XuiStyles.xuiLink(text = "來源：${selected.sourceName}") {
                    BookNavigator.getInstance().onSourceClick(context, selected)
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            if (tags.isNotEmpty()) {
                // The tags sit in a horizontally scrolling row, so a long set scrolls sideways
                // instead of wrapping or squeezing the header column.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    XuiStyles.xuiTags(tags)
                }
            }
        }
    }
}

@Composable
fun NovelProfile(vm: VmProfile) {
    // The innerPadding from the outer Scaffold is applied to the collapsing scaffold so that its
    // content respects the outer Scaffold's insets.
    Scaffold(
        floatingActionButtonPosition = FabPosition.Center,
        floatingActionButton = {
            FloatingButton(vm)
        }
    ) { innerPadding ->
        CollapsingToolbarScaffold(
            modifier = Modifier.padding(innerPadding).fillMaxSize(),
            state = rememberCollapsingToolbarScaffoldState(),
            scrollStrategy = ScrollStrategy.EnterAlways,
            toolbar = {
                NovelProfileTopBar(LocalContext.current, vm)
            }
        ) {
            NovelProfileScrollContent(vm)
        }
    }
}

@Composable
fun Related(vm: VmProfile) {
    // The type is nullable because the LiveData may post null; in that case nothing is drawn,
    // while an empty list draws an empty column.
    val relateds: List<FeatureSection>? by vm.getRelatedLive().observeAsState(emptyList())
    val selectedList = relateds ?: return
    Column(
        modifier = Modifier.fillMaxWidth().padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each section is rendered in list order with a null first argument.
        for (section in selectedList) {
            homeThemeView(null, section)
        }
    }
}

@Composable
fun Source(vm: VmProfile) {
    val isLoading by vm.getTipsEnabledLive().observeAsState(false)
    // Until the count LiveData emits, sourceCount is 0, so the card stays hidden; with a count of
    // 1 it also returns here, and with a count of 2 it shows 已找到2書源.
    val sourceCount by vm.getFoundCountLive().observeAsState(0)
    // Only shown when more than one source was found
    if (2 > sourceCount) {
        return
    }
    Card(
        modifier = Modifier
            .padding(4.dp)
            .xuiClickable {
                vm.changeSource()
            },
        elevation = 1.dp,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(text = "書源")
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(text = "已找到${sourceCount}書源")
                // Unlike Chapter, the found-source count stays visible next to the spinner while
                // loading.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(8.dp).size(10.dp),
                        color = Color.Red,
                        strokeWidth = 2.dp
                    )
                }
            }
        }
    }
}

@Composable
fun favButton(modifier: Modifier, vm: VmProfile) {
    // The label follows the shelf LiveData and not the click itself, so it only flips after the
    // view model posts the new shelf state.
    val isFav: Boolean by vm.getInShelfLive().observeAsState(false)
    Button(
        onClick = { vm.toggleShelf() },
        modifier = modifier,
        content = {
            if (isFav) {
                Text(text = "移出")
            } else {
                Text(text = "收藏")
            }
        },
    )
}

@Composable
fun readButton(modifier: Modifier, vm: VmProfile) {
    val isSearching by vm.getTipsEnabledLive().observeAsState(false)
    Button(
        onClick = { vm.startReading() },
        modifier = modifier,
        content = {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The spinner replaces the label while the tips-enabled LiveData is true, but
                // onClick stays attached, so startReading can still be called during that time.
                if (isSearching) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(8.dp).size(20.dp),
                        color = Color.Red
                    )
                } else {
                    Text("閱讀")
                }
            }
        },
    )
}
