/*
 * Models a source's filter tree and its theme tabs. Catalog2 folds the sources' alternative field
 * names into one property each when it is built, and hands its own type down to untyped children.
 * Tab carries the catalog entries picked under a theme. toCatalogList flattens a row list to the
 * entries that can be picked.
 */
package unnamed

/**
 * A filter or category node of a source. The sources write its label as title or name, its child
 * list as children, category, catalogs or childs and its link as uri or url: each set of names
 * shares one value. type is the query key the node's id is sent under; a child without one
 * takes its row's.
 */
class Catalog2(
    var id: String = "",
    title: String? = null,
    var type: String = "",
    children: List<Catalog2>? = null,
    var themeId: String? = null,
    var isDefault: Boolean = false,
    uri: String? = null,
    var data: Any? = null,
    var ext: String? = null,
    var pid: String = "",
    name: String? = null,
    category: List<Catalog2>? = null,
    catalogs: List<Catalog2>? = null,
    childs: List<Catalog2>? = null,
    url: String? = null,
) {
    var title: String = title ?: name ?: ""
    /**
     * onEach runs during construction. In a row of type "sort", a child built with type "" takes
     * "sort", and a child with its own type keeps it.
     */
    var children: List<Catalog2>? = (children ?: category ?: catalogs ?: childs)?.onEach { if (it.type.isEmpty()) it.type = type }
    var uri: String? = uri ?: url

    var name: String
        get() = title
        set(v) { title = v }

    var category: List<Catalog2>?
        get() = children
        set(v) { children = v }

    /**
     * Only id and title can change. The children go in again, and their types are already set, so
     * they stay as they are.
     */
    fun copy(id: String = this.id, title: String = this.title) =
        Catalog2(id, title, type, children, themeId, isDefault, uri, data, ext, pid)

    companion object {
        fun buildChilds(block: () -> List<Catalog2>): List<Catalog2> = block()
        fun create(block: () -> List<Catalog2>): List<Catalog2> = block()
    }
}

/** The leaf entries of these nodes: each node's children, or the node itself when it has none. */
fun List<Catalog2>.toCatalogList(): List<Catalog2> =
    flatMap { c -> c.children?.takeIf { it.isNotEmpty() } ?: listOf(c) }

/**
 * A theme tab of a source, carrying the catalogs chosen under it. title is also read as name;
 * source is the NSource id; type 1 marks a tab shown as feature sections.
 */
class Tab(
    var id: String = "",
    title: String? = null,
    var type: Int = 0,
    var source: Long = 0,
    var catalog: List<Catalog2>? = null,
    var isDefault: Boolean = false,
    name: String? = null,
) {
    var title: String = title ?: name ?: ""

    /** A home tab given by its theme id (type) on the source whose NSource id is category. */
    constructor(type: String, category: Long) : this(id = type, source = category)

    var name: String
        get() = title
        set(v) { title = v }

    /**
     * Keeps every field but catalog; CatalogIndex.currentTheme uses it to attach the chosen
     * entries.
     */
    fun copy(catalog: List<Catalog2>? = this.catalog) = Tab(id, title, type, source, catalog, isDefault)
}
