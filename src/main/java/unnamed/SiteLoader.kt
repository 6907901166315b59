/*
 * Writes site configs from Novaler into the local site table through ORMdb, and looks sites up by
 * host. load and loadDefaults both go through save, which merges each config with the stored row
 * of the same sid.
 */
package unnamed

import android.content.Context
import android.net.Uri
import org.fennorel.atomic.Novaler
import org.fennorel.atomic.applySiteConfig
import org.fennorel.atomic.m.SiteConfig
import org.fennorel.cm.ORMdb
import org.fennorel.cm.m.Site

/**
 * Fills the site table from the config host: the sites (system 0) from its site list, the kinds of
 * the kinds tab (system 1) from its kind list. A row already there keeps what the user chose (kind,
 * sort, hidden); one that is not comes in as new (kind 3), unless the table is being filled fresh.
 */
object SiteLoader {
    /**
     * The table counts as fresh when it has no sites yet.
     */
    fun load(ctx: Context) = save(Novaler.create3(0, ctx).getAllSite(), 0, ORMdb.get().getSites().isNullOrEmpty())

    fun loadDefaults(ctx: Context, fresh: Boolean) = save(Novaler.create3(0, ctx).getAllKind().sites, 1, fresh)

    fun sync(ctx: Context) = loadDefaults(ctx, false)

    /** The title of the site url is on, or "". */
    fun findSite(ctx: Context, url: String): String =
        ORMdb.get().getSites().orEmpty().firstOrNull { host(it.url) == host(url) || host(it.host) == host(url) }?.title.orEmpty()

    /**
     * A string with no host compares as itself.
     */
    private fun host(url: String?) = Uri.parse(url.orEmpty()).host ?: url

    private fun save(configs: List<SiteConfig>, system: Int, fresh: Boolean) {
        val dao = ORMdb.get().daos().siteDao
        for (c in configs) {
            val site = Site().apply { applySiteConfig(c) }
            val old = dao.load(site.sid)
            // A config with kind 0 or less replaces the stored kind and sort.
            if (old != null && site.kind > 0) {
                site.kind = old.kind
                site.sort = old.sort
            } else if (old == null && !fresh && site.kind == 1) site.kind = 3
            // flag always carries over from the stored row, or is 0 for a new row.
            site.flag = old?.flag ?: 0
            site.system = system
            site.save()
        }
    }
}

object SiteImporter {
    fun importSites(ctx: Context) = SiteLoader.load(ctx)
}

object SiteResolver {
    fun resolveSite(ctx: Context, url: String) = SiteLoader.findSite(ctx, url)
}
