/*
 * Emits the cached catalogs for the tab's id and runs loadCatalogs first on a cache miss; a null
 * tab emits nothing.
 */
package com.dalnovan.wnr

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.Catalog2
import unnamed.Tab

internal fun Wanbook.catalog(theme: Tab?): Flow<Catalog2> = flow {
    val catalogId = theme?.id?:return@flow;if(!catalogCache.containsKey(catalogId))loadCatalogs()
    return@flow catalogCache[catalogId]?.forEach{ emit(it) }?:return@flow
}
