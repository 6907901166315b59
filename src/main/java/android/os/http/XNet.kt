/*
 * Every client from client() runs the standIn interceptor, which reads the reader.standin property
 * again on each request, so setting or clearing it also applies to clients already built. One disk
 * cache and one freshness period are shared by all callers. createCache sets the period,
 * networkInterceptor stamps successful replies with it, and cacheControl accepts copies up to that
 * period past expiry. The period starts at 0, so createCache has to run before the other two for
 * anything to stay fresh.
 */
package android.os.http

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.AppContext
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The app's network support: every OkHttp client the app builds starts from [client], which
 * carries the stand-in switch. When the system property `reader.standin` is "127.0.0.1:PORT",
 * each request goes to http://127.0.0.1:PORT with its path and query, and its original host in the
 * header X-Standin-Host; unset, requests go where the code sends them.
 */
object XNet {
    const val STANDIN = "reader.standin"
    const val HOST_HEADER = "X-Standin-Host"
    private var cacheSeconds = 0
    private val cache: Cache? by lazy {
        // The cache holds at most 10 MiB. Any exception while building it gives null, and lazy
        // keeps that null for the life of the process.
        runCatching { Cache(File(AppContext.get().cacheDir, "http"), 10L * 1024 * 1024) }.getOrNull()
    }

    private val standIn = Interceptor { chain ->
        val request = chain.request()
        val to = System.getProperty(STANDIN)?.split(":") ?: return@Interceptor chain.proceed(request)
        // Only the scheme, host and port change; the path and query stay. For a value "h:8080",
        // to[0] gives the host "h" and to[1] gives port 8080.
        val url = request.url.newBuilder().scheme("http").host(to[0]).port(to[1].toInt()).build()
        chain.proceed(request.newBuilder().url(url).header(HOST_HEADER, request.url.host).build())
    }

    /** A new client that goes through the stand-in switch. */
    fun client(): OkHttpClient = OkHttpClient.Builder().addInterceptor(standIn).build()

    /** A GET of url through [client] (so through the switch), as URL.readBytes(): the body, or an IOException. */
    fun readBytes(url: String): ByteArray = client().newCall(Request.Builder().url(url).build()).execute().use {
        if (!it.isSuccessful) throw IOException("HTTP ${it.code} $url")
        it.body!!.bytes()
    }

    /** Marks each 2xx reply fresh for the seconds given to [createCache], so the cache keeps it. */
    fun networkInterceptor(): Interceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) response
        else response.newBuilder().removeHeader("Pragma").header("Cache-Control", "max-age=$cacheSeconds").build()
    }

    /** The shared disk cache under the app's cache folder, its replies fresh for [seconds]; null without an app context. */
    fun createCache(seconds: Int): Cache? {
        // Every call overwrites the one period that all interceptors read, but the Cache is built
        // only once. With createCache(600), a reply is fresh until it is 600 s old, and
        // cacheControl still takes it until it is 1200 s old.
        cacheSeconds = seconds
        return cache
    }

    /** Takes a cached reply up to the cache's freshness past its age before asking the network. */
    fun cacheControl(): CacheControl = CacheControl.Builder().maxStale(cacheSeconds, TimeUnit.SECONDS).build()
}
