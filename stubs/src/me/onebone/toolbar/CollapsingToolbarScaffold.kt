// Stands for me.onebone:toolbar-compose (not served by any registry): the collapsing toolbar
// scaffold, with the members the screens call. The toolbar sits above the body; with EnterAlways
// it slides away as the body scrolls up and comes back as soon as it scrolls down.
package me.onebone.toolbar

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.constrainWidth
import kotlin.math.roundToInt

class CollapsingToolbarState {
    internal var height = 0
    /** How far the toolbar is pushed up: 0 (shown) to -height (hidden). */
    internal var offset by mutableFloatStateOf(0f)

    /**
     * This jumps straight to the shown position; the library's expand animates there.
     */
    suspend fun expand() {
        offset = 0f
    }
}

class CollapsingToolbarScaffoldState(val toolbarState: CollapsingToolbarState)

@Composable
fun rememberCollapsingToolbarScaffoldState() = remember { CollapsingToolbarScaffoldState(CollapsingToolbarState()) }

enum class ScrollStrategy { EnterAlways, EnterAlwaysCollapsed, ExitUntilCollapsed }

interface CollapsingToolbarScope
interface CollapsingToolbarScaffoldScope

private object Scopes : CollapsingToolbarScope, CollapsingToolbarScaffoldScope

@Composable
fun CollapsingToolbarScaffold(
    modifier: Modifier,
    state: CollapsingToolbarScaffoldState,
    scrollStrategy: ScrollStrategy,
    toolbar: @Composable CollapsingToolbarScope.() -> Unit,
    body: @Composable CollapsingToolbarScaffoldScope.() -> Unit,
) {
    // scrollStrategy is ignored, so every strategy acts as EnterAlways. In the library,
    // ExitUntilCollapsed and EnterAlwaysCollapsed keep the bar until the body is scrolled back to
    // its top.
    val bar = state.toolbarState
    val connection = remember(bar) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val old = bar.offset
                bar.offset = (old + available.y).coerceIn(-bar.height.toFloat(), 0f)
                return Offset(0f, bar.offset - old)
            }
        }
    }
    Layout({ Box { Scopes.toolbar() }; Box { Scopes.body() } }, modifier.nestedScroll(connection).clipToBounds()) { items, c ->
        val top = items[0].measure(c.copy(minHeight = 0))
        bar.height = top.height
        val y = bar.offset.roundToInt()
        val bodyTop = top.height + y
        val rest = if (c.hasBoundedHeight) (c.maxHeight - bodyTop).coerceAtLeast(0) else c.maxHeight
        val main = items[1].measure(c.copy(minHeight = 0, maxHeight = rest))
        val height = if (c.hasBoundedHeight) c.maxHeight else bodyTop + main.height
        layout(c.constrainWidth(maxOf(top.width, main.width)), height) {
            main.place(0, bodyTop)
            top.place(0, y)
        }
    }
}
