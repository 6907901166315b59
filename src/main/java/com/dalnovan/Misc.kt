/*
 * Helpers for coroutine flows and OkHttp bodies: catchIo prints any upstream exception and ends
 * the flow quietly, and flowOn runs everything upstream of it, the catch included, on
 * Dispatchers.IO.
 */
package com.dalnovan

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType
import okhttp3.RequestBody

    fun <T> Flow<T>.catchIo(): Flow<T> = catch { e -> e.printStackTrace() }.flowOn(Dispatchers.IO)

    /** [catchIo] in the call form some callers use: catchIo(flow). */
    @JvmName("catchIoOf") fun <T> catchIo(flow: Flow<T>): Flow<T> = flow.catchIo()

    fun String.toRequestBody(type: MediaType?): RequestBody = RequestBody.create(type, this)
