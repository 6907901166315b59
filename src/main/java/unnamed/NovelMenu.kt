/*
 * Attaches popup menus to list rows. A click takes the item from the clicked view's tag and passes
 * it through converter when one is set. It then shows a PopupMenu whose chosen entry becomes a
 * Message from Dialogs.withPayload, posted on the EventBus. ListBuilders builds the same detail
 * payload without any menu, and ThemeIcons names the placeholder cover drawable. The converter is
 * read at click time, not at bind time, so setting it after bind still takes effect.
 */
package unnamed

import android.content.Context
import android.os.Message
import android.view.View
import android.widget.PopupMenu
import com.vmi.reader.R
import org.fennorel.cm.m.NetBookList
import org.fennorel.cm.m.NetNovel

/**
 * The "more" menu of a list row: the row's item rides on the view's tag, and each choice posts
 * the bus event KHelper handles (1001 read, 100112 detail, 1002 add to the shelf, 10051 search
 * the title; 10032 keeps a book list on the shelf).
 */
class NovelMenu(val ctx: Context) {
    /** Turns a tag that is not a NetNovel into one (a book-list item, say). */
    interface NovelConverter {
        fun convert(obj: Any): NetNovel?
    }

    /**
     * Consulted on every click; when it is unset or returns null, the tag itself is used if it is
     * a NetNovel.
     */
    var converter: NovelConverter? = null

    /**
     * Each item's id and order are its index in items, so pick receives the position of the chosen
     * label; returning true marks the click as handled.
     */
    private fun popup(v: View, items: List<String>, pick: (Int) -> Unit) = PopupMenu(ctx, v).apply {
        items.forEachIndexed { i, t -> menu.add(0, i, i, t) }
        setOnMenuItemClickListener { pick(it.itemId); true }
    }.show()

    /** A novel's menu on view: read, detail, add to shelf, search the title. */
    fun bind(view: View) = view.setOnClickListener { v ->
        val tag = v.tag ?: return@setOnClickListener
        // A non-null result from converter wins; a tag that neither converts nor is a NetNovel
        // shows no menu at all.
        val n = converter?.convert(tag) ?: tag as? NetNovel ?: return@setOnClickListener
        popup(v, listOf("閱讀", "詳情", "加入書架", "搜尋此書")) {
            EventBus.getDefault().post(when (it) {
                // Read, detail and search carry the context, while add-to-shelf carries only the
                // novel; search posts the title string rather than the novel.
                0 -> Dialogs.withPayload(Message(), 1001, n, ctx)
                1 -> Dialogs.withPayload(Message(), 100112, n, ctx)
                2 -> Dialogs.withPayload(Message(), 1002, n)
                else -> Dialogs.withPayload(Message(), 10051, n.name, ctx)
            })
        }
    }

    /**
     * Another name for bind, with identical behaviour.
     */
    fun attach(view: View) = bind(view)

    /** A book list's menu on view: keep the list on the shelf. */
    fun bindMore(view: View) = view.setOnClickListener { v ->
        val list = v.tag as? NetBookList ?: return@setOnClickListener
        // A tag that is not a NetBookList leaves the click doing nothing.
        popup(v, listOf("收藏書單")) { EventBus.getDefault().post(Dialogs.withPayload(Message(), 10032, list)) }
    }
}

typealias MoreMenu = NovelMenu

/** The payload of a 100112 (open detail) message: the novel with the context to open it from. */
object ListBuilders {
    /**
     * Builds a Message only to take its obj, so the payload matches what a detail click in the
     * menu posts.
     */
    fun of(ctx: Context, novel: NetNovel): Any = Dialogs.withPayload(Message(), 100112, novel, ctx).obj
}

/** The cover shown until a book's own has loaded. */
object ThemeIcons {
    fun defaultCover(): Int = R.drawable.cover_default

    fun resourceId(): Int = defaultCover()
}

typealias CoverPlaceholder = ThemeIcons
