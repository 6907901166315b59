/*
 * Compose building blocks for the explore screens. XuiStyle holds layout helpers, chips, texts and
 * the load-more button, and ItemDefaults holds the book cell and grid. Most helpers are thin
 * wrappers with fixed padding and font sizes. The only state kept is ChipTabs' chosen index, and
 * the only actions go out through onSelect, VmExplorer.loadNextPage and BookNavigator.navigate.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obviro.novel3.ui.xsite.GlideImageLambdas
import com.obviro.novel3.ui.xsite.VmExplorer
import com.obviro.novel3.ui.xsite.loadPicture
import com.obviro.novel3.ui.xsite.youtubeChip

/** The screens' small building blocks: bars, chips, tags, texts and the list's load-more button. */
object XuiStyle {
    /**
     * Returns the object itself, so XuiStyle.Default and XuiStyle are the same.
     */
    val Default get() = this

    @Composable
    fun ChipTabs(names: List<String>, onSelect: (Int) -> Unit) {
        // The state is keyed on names, so a new list of names resets the choice to the first chip.
        val chosen = remember(names) { mutableIntStateOf(0) }
        Row(Modifier.padding(vertical = 6.dp)) {
            names.forEachIndexed { i, name ->
                youtubeChip(chosen.intValue == i, name, Modifier.padding(end = 4.dp)) {
                    // The chip is marked before onSelect runs, so the highlight moves whatever the
                    // callback does.
                    chosen.intValue = i
                    onSelect(i)
                }
            }
        }
    }

    /**
     * Takes the full width and centres its children vertically.
     */
    @Composable
    fun HeaderBar(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) =
        Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, content = content)

    /**
     * HeaderBar with 4 dp above and below.
     */
    @Composable
    fun bar(content: @Composable RowScope.() -> Unit) = HeaderBar(Modifier.padding(vertical = 4.dp), content)

    @Composable
    fun IconBox(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) =
        Box(modifier, contentAlignment = Alignment.Center, content = content)

    @Composable
    fun ContentBlock(content: @Composable BoxScope.() -> Unit) = Box(Modifier.padding(vertical = 4.dp), content = content)

    @Composable
    fun ProgressIndicator() = IconBox(Modifier.fillMaxWidth().padding(10.dp)) { GlideImageLambdas.circularProgressLambda() }

    @Composable
    fun loadMoreButton(vm: VmExplorer) = IconBox(Modifier.fillMaxWidth()) {
        TextButton(onClick = { vm.loadNextPage() }) { Text("載入更多") }
    }

    @Composable
    fun spacer(height: Dp) = Spacer(Modifier.height(height))

    @Composable
    fun tagList(tags: List<String>) = tags.forEach {
        Text(it, Modifier.padding(end = 4.dp), color = MaterialTheme.colors.primary, fontSize = 11.sp)
    }

    @Composable
    fun BodyText(text: String, maxLine: Int) = Text(text, maxLines = maxLine, overflow = TextOverflow.Ellipsis, fontSize = 14.sp)

    @Composable
    fun xuiText(desc: String, maxLines: Int) = BodyText(desc, maxLines)

    @Composable
    fun xuiLink(text: String, onClick: () -> Unit) =
        Text(text, Modifier.clickable(onClick = onClick), color = MaterialTheme.colors.primary)

    @Composable
    fun xuiTags(tags: List<String>) = Row { tagList(tags) }
}

/**
 * A second name for XuiStyle.
 */
typealias XuiStyles = XuiStyle

/** Book cells: a cover with the name under it; a tap opens the book (BookNavigator.navigate). */
object ItemDefaults {
    /**
     * Returns the object itself, like XuiStyle.Default.
     */
    val instance get() = this

    @Composable
    fun BookCell(book: Book2, type: Int) {
        val ctx = LocalContext.current
        // The 96 dp column minus 4 dp padding on each side leaves 88 dp, the card's width, so the
        // cover fills the cell. A tap anywhere in the cell navigates.
        Column(Modifier.width(96.dp).padding(4.dp).clickable { BookNavigator.navigate(ctx, book) }) {
            Card(Modifier.width(88.dp).height(120.dp), RoundedCornerShape(8.dp), elevation = 2.dp) {
                loadPicture(url = book.cover, name = book.name)
            }
            Text(book.name, maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = 13.sp)
            // The author line is left out when the author is empty, so cells can differ in height.
            if (book.author.isNotEmpty()) Text(book.author, maxLines = 1, color = Color.Gray, fontSize = 11.sp)
        }
    }

    @Composable
    fun bookItem(book: Book2) = BookCell(book, 1)

    /**
     * Uses a fixed number of columns. content is called with each index from 0 to count - 1 and is
     * composed lazily as it scrolls into view.
     */
    @Composable
    fun CardGrid(count: Int, columns: Int, content: @Composable (Int) -> Unit) =
        LazyVerticalGrid(GridCells.Fixed(columns)) { items(count) { content(it) } }
}
