// Stands for io.legado.app.help.source (another app's packages, not served): a source's explore
// list and the import of sources.
package io.legado.app.help.source

import com.google.gson.Gson
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.rule.ExploreKind

/** The entries of the source's exploreUrl, a JSON array of ExploreKind; none when it has none. */
fun BookSource.exploreKinds(): List<ExploreKind> =
    exploreUrl?.takeIf { it.isNotBlank() }?.let { Gson().fromJson(it, Array<ExploreKind>::class.java).toList() } ?: emptyList()

object SourceHelp {
    fun insertSources(sources: List<BookSource>) = appDb.bookSourceDao.insert(*sources.toTypedArray())
}
