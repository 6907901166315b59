/*
 * Emits two fixed tabs, with ids 1 and 2, whose labels pass through convert.
 */
package com.dalnovan.wnr

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import unnamed.Tab
import org.fennorel.xcore.convert

internal fun Wanbook.themes(): Flow<Tab> = flow {
    emit(Tab("1", "男生".convert()))
    emit(Tab("2", "女生".convert()))
}
