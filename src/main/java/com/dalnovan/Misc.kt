package com.dalnovan

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType
import okhttp3.RequestBody

    /**
     * Errors are printed and end the flow quietly; upstream runs on Dispatchers.IO.
     */
    fun <T> Flow<T>.catchIo(): Flow<T> = catch { e -> e.printStackTrace() }.flowOn(Dispatchers.IO)

    fun String.toRequestBody(type: MediaType?): RequestBody = RequestBody.create(type, this)

    /** [catchIo] in the call form. */
    @JvmName("catchIoOf") fun <T> catchIo(flow: Flow<T>): Flow<T> = flow.catchIo()
