/*
 * Base for sources that fetch text over HTTP: httpSend builds a GET, or a POST when given a body,
 * and sendWithFallback tries each URL from buildUrls through execute2, which runs on this
 * instance's client and reads the body with readBody. The client defaults to defaultClient, built
 * once from XNet.client() with fixed timeouts, a network interceptor and a cache. Every send
 * blocks the calling thread.
 */
package com.dalnovan

import android.os.http.XNet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class Parser : ISource {
    /**
     * Prefixes that buildUrls puts before a request URL; sendWithFallback copies a prefix that
     * worked to the front so later calls try it first.
     */
    private val baseUrls = mutableListOf("")
    // Falls back to the shared default client until first read, then keeps that instance
    open var client: OkHttpClient by object : ReadWriteProperty<Any?, OkHttpClient> {
        private var value: OkHttpClient? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): OkHttpClient =
                value ?: defaultClient.also { value = it }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: OkHttpClient) {
            this.value = value
        }
    }
    val scope = CoroutineScope(Dispatchers.IO)

    companion object {
        val defaultClient: OkHttpClient by lazy {
            val net = XNet
            net.client().newBuilder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(NSource.timeout, TimeUnit.SECONDS)
                    .addNetworkInterceptor(net.networkInterceptor())
                    .cache(net.createCache(5 * 60))
                    .build()
        }

        /** The client for file downloads: the default one's cache and switch, longer reads. */
        val client2: OkHttpClient by lazy { defaultClient.newBuilder().readTimeout(60, TimeUnit.SECONDS).build() }

        /** A GET through the default client: the body text of a 2xx reply, else null. */
        fun fetch(url: String): String? = try {
            defaultClient.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body?.string() else null }
        } catch (e: Exception) {
            null
        }
    }

    /** A GET through this source's client and base URLs, as [httpSend]. */
    fun fetch(url: String): String? = httpSend(url)

    fun parserScope(): CoroutineScope = scope

    /** [execute2] for a request built in place. */
    @JvmName("execute2Of") fun Request.execute2(): String? = execute2(this)

    /**
     * Blocks on the call; a non-2xx reply gives null, while network errors and readBody's
     * exception propagate to the caller, such as sendWithFallback.
     */
    open fun execute2(request: Request): String? = client.newCall(request).execute().let {
            val body = if (it.isSuccessful) readBody(it) else null
            it.close()
            body
        }

    @Throws(IOException::class)
    open fun readBody(response: Response): String = with(response.body?.bytes()) {
            // A missing or zero-length body is an error, not empty text, so sendWithFallback moves
            // on to its next candidate.
            if (this == null || isEmpty()) throw NSource.Exception.instance.noData
            String(this, Charsets.UTF_8)
        }

    open fun httpSend(url: String, body: RequestBody? = null): String? {
        val builder = Request.Builder().url(url)
        if (body == null) builder.get() else builder.post(body)
        return sendWithFallback(builder.build())
    }

    open fun sendWithFallback(request: Request): String? {
        val urls = request.url.toString()
        // Returns the first result that arrives without an exception, even null from a non-2xx
        // reply; only exceptions move on to the next candidate.
        for ((i, urlV) in buildUrls(urls).withIndex()) {
            try {
                val built = urlV == urls
                val r = if (built) request else request.newBuilder().url(urlV).build()
                val res = execute2(r)
                // A non-empty reply from a rewritten URL inserts a copy of its prefix at the front
                // of baseUrls.
                if (!res.isNullOrEmpty() && !built) baseUrls.add(0, baseUrls[i])
                return res
            } catch (e: Exception) {
                // Waits half a second before the next candidate; once all have thrown, null is
                // returned.
                Thread.sleep(500)
                continue
            }
        }
        return null
    }
    open fun buildUrls(url: String) = baseUrls.map { b -> b + url }

}
