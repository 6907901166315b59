/*
 * Runs the request through HttpExecutor, passing the body text to onSuccess or any thrown
 * Exception to onFail.
 */
package com.dalnovan

import okhttp3.Response
import unnamed.HttpExecutor

/**
 * 标准请求
 */
suspend fun http(wrap: KRequest) {
    try {
        val response: Response = HttpExecutor.execute(wrap)
        // A missing body becomes the text "null".
        val result = response.body?.string().toString()
        wrap.onSuccess(result)
    } catch (e: Exception) {
        wrap.onFail(e)
    }
}
