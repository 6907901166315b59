/*
 * Models a home section, folding the sources' alternative field names into one property each at
 * construction. id stays "" until makeId is called.
 */
package unnamed

/**
 * A home or related section: a heading, a text, its books and the tab it opens. The sources write
 * the heading as name, title or CTitle, the text as desc, content or description, the books as
 * items, data or novels and the tab as theme, tabs or source; each set of names shares one value.
 * type picks the layout (0: alternate).
 */
class FeatureSection(
    name: String? = null,
    desc: String? = null,
    items: List<Any>? = null,
    theme: Tab? = null,
    var type: Int = 0,
    title: String? = null,
    CTitle: String? = null,
    content: String? = null,
    description: String? = null,
    data: List<Any>? = null,
    novels: List<Any>? = null,
    tabs: Tab? = null,
    source: Tab? = null,
) {
    var name: String = name ?: title ?: CTitle ?: ""
    var description: String = desc ?: content ?: description ?: ""
    var items: List<Any> = items ?: data ?: novels ?: emptyList()
    var theme: Tab? = theme ?: tabs ?: source
    var id: String = ""

    /** Keys the section by its tab's source and id and its heading. */
    fun makeId() {
        // A tab with source 4 and id "12" under heading "Top" gives "4:12:Top"; with no tab, both
        // of the first two parts read "null".
        id = "${theme?.source}:${theme?.id}:$name"
    }
}
