/*
 * Compose screens that show one selected book entry from a VmExplorer, either as a book list's
 * details or as one author's collected works. BookExplorer reads the selected book, checks
 * isBookList, and picks the matching toolbar and body inside a collapsing scaffold. Both bodies
 * observe the view model's bookList and loading LiveData. The list body asks for more pages
 * through loadNextBookList while hasMore is true. The header's FavButton reflects favoriteState
 * and calls toggleFavorite, and the back arrow finishes the hosting Activity.
 */
package com.obviro.novel3.ui.xsite

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.onebone.toolbar.CollapsingToolbarScaffold
import me.onebone.toolbar.ScrollStrategy
import me.onebone.toolbar.rememberCollapsingToolbarScaffoldState
import unnamed.Book2
import unnamed.XuiStyle
import unnamed.isBookList

@Composable
fun BookAuthorBody(vm: VmExplorer){
    val books by vm.bookList.observeAsState(initial = emptyList())
    val isLoading by vm.loading.observeAsState(initial = false)
    // The author view shows only the loading state while a load runs, even if books are already
    // present, and it also shows it when the list is empty and nothing is loading.
    if (isLoading || books.isEmpty()){
        LoadingState(isLoading)
        return
    }
    Column(
        modifier = Modifier
            .padding(horizontal = 10.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        novelSimpleList(list = books)
        Spacer(modifier = Modifier.height(20.dp))
    }
}

@Composable
fun BookAuthorHeader(book: Book2){
    Box(
        modifier = Modifier.padding(20.dp),
        contentAlignment = Alignment.TopStart){
        Text(text = book.author, fontSize = 30.sp, )
    }
}

@Composable
fun BookExplorer(vm: VmExplorer){
    // The value is read once rather than observed, so a later change to selectedBook does not by
    // itself recompose this screen; with null at composition nothing is drawn.
    val book = vm.selectedBook.value
    if (book == null)
        return
    val isBookList = book.isBookList()
    val ctx = LocalContext.current
    // A book list gets a fixed title, while an author entry builds its title from the author name.
    val title = if (isBookList)  "書單詳情" else  "${book.author}作品集"
    CollapsingToolbarScaffold(
        modifier = Modifier.fillMaxSize(),
        state = rememberCollapsingToolbarScaffoldState(),
        scrollStrategy = ScrollStrategy.EnterAlways,
        toolbar = {
            Column(){
                TopAppBar(title = { Text(text = title)},
                navigationIcon = {
                    IconButton(
                        onClick = {
                            if (ctx is Activity)
                                ctx.finish()
                        }
                    ){
                        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
                    }
                })
                // Only book lists get the cover and favourite header under the app bar; author
                // pages show the bar alone.
                if (isBookList)
                    BookListHeader(vm = vm)
            }
        },
        body = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                if (isBookList)
                    BookListBody(vm = vm)
                else
                    BookAuthorBody(vm = vm)
                Spacer(modifier = Modifier.height(100.dp))
            }
        }
    )
}

/**
 * Shows the paged book list without any toolbar or header around it.
 */
@Composable
fun BookExplorerContent(vm: VmExplorer){
    Column(
        modifier = Modifier.fillMaxWidth()) {
        BookListBody(vm = vm)
        Spacer(modifier = Modifier.height(100.dp))
    }
}

@Composable
fun BookListBody(vm: VmExplorer){
    val books by vm.bookList.observeAsState(initial = emptyList())
    val isLoading by vm.loading.observeAsState(initial = false)
    val hasMore = vm.hasMore
    // The loading state replaces the list only when nothing is loaded yet, so rows that are
    // already shown stay visible while a further page loads.
    if (isLoading && books.isEmpty()){
        LoadingState(isLoading)
        return
    }
    LazyColumn(modifier = Modifier
        .fillMaxWidth()
        .padding(10.dp)) {
        // Keys are list positions rather than book identities, so a row's key follows its index in
        // the list.
        items(books.size, key = { it }){ it ->
            bookView(book = books[it])
        }
        if (hasMore)
            item {
                XuiStyle.ProgressIndicator()
                // The effect runs each time the progress row enters composition. This normally
                // happens when the user scrolls to the end of the list, and after a page is
                // appended the row moves down and fires again when it is reached.
                LaunchedEffect(Unit){
                    // This check stops a next-page request before the first page has arrived.
                    if (!books.isEmpty())
                        vm.loadNextBookList()
                }
            }

    }

}

@Composable
fun BookListHeader(vm: VmExplorer){
    // The header observes the selected book and draws nothing while it is null.
    val head = vm.selectedBook.observeAsState().value ?: return
    Surface(
        elevation = 2.dp,
        color = MaterialTheme.colors.surface
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 封面
            Card(
                modifier = Modifier
                    .width(76.dp)
                    .height(104.dp),
                shape = RoundedCornerShape(10.dp),
                elevation = 4.dp
            ){
                loadPicture(
                    uri = head.cover,
                    name = head.name)
            }

            // 右侧信息
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = head.name,
                    style = MaterialTheme.typography.h5
                )

                XuiStyle.ContentBlock {
                    XuiStyle.BodyText(
                    text = head.intro ?: "", maxLine = 3 )
                }
                FavButton(vm = vm)
            }
        }
    }
}



@Composable
fun FavButton(vm: VmExplorer){
    val isFav = vm.favoriteState.observeAsState(initial = false).value
    val text= if(isFav)
        "取消收藏"
    else
        "+收藏"
    // The book is read without observing it and is captured by the click handler, so a tap does
    // nothing if it was null at composition.
    val head = vm.selectedBook.value
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ){
        // The chip is shown as selected while the book is not yet a favourite, and it switches to
        // unselected once it is favourited.
        YoutubeChip (selected = !isFav ,
            text = text,
            modifier = Modifier.padding(horizontal = 5.dp),
            onclick = {
                                     head?.let { vm.toggleFavorite(it) }
            }
        )
    }

}
