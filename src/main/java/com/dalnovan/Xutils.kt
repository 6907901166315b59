package com.dalnovan

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.toList
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

    /**
     * Counts down after items is set, so a thread awaiting cd sees the full list, and also when the
     * flow fails, so that thread is not left waiting.
     */
    suspend fun flowAll(flow: Flow<Any>, items: Ref.ObjectRef<List<Any>>, cd: CountDownLatch) {
        try {
            items.element = flow.toList()
        } finally {
            cd.countDown()
        }
    }

    suspend fun flowAllAsync(flow: Flow<Any>, fnc: ((List<Any>) -> Unit)?) {
        // The flow is collected even when fnc is null.
        fnc?.invoke(flow.toList())
    }

    suspend fun flowEach(flow: Flow<Any>, fnc: ((Any) -> Unit)?) {
        flow.collect { v -> fnc?.invoke(v) }
    }
