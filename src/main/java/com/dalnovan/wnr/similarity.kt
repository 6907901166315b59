/*
 * Replays the sections that fullBook cached for the book's resid, and emits nothing unless
 * fullBook ran for it first.
 */
package com.dalnovan.wnr

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.Book2
import unnamed.FeatureSection

internal fun Wanbook.similarity(novel: Book2?):Flow<FeatureSection> = flow {
    val resid = novel?.resid?:return@flow
    val sections = similarityCache[resid]?: return@flow
    sections.forEach { emit(it) }
}
