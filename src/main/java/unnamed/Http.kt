/*
 * Builds OkHttp requests from the app's request holders and sends them on the shared client, in
 * two ways. syncHttp turns every failure into null, while HttpExecutor throws on a reply other
 * than 2xx. Both go through buildRequest, which settles the query, body and method the same way.
 */
package unnamed

import android.os.http.XNet
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.fennorel.cm.khttp.KRequest
import java.io.IOException
import java.net.URLEncoder

/** application/json; charset=utf-8, under each name the code asks for it. */
object MediaTypes {
    private val json = "application/json; charset=utf-8".toMediaType()
    fun json(): MediaType = json
}

fun jsonMediaType(): MediaType = MediaTypes.json()

fun mediaType(): MediaType = MediaTypes.json()

/** x-www-form-urlencoded text of a map, each value by its toString(). */
object QueryEncoder {
    // URLEncoder writes a space as "+", so {"q": "a b"} gives "q=a+b". Pairs follow the map's
    // iteration order.
    fun encode(data: Map<String, Any>): String = data.entries.joinToString("&") { (k, v) ->
        URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v.toString(), "UTF-8")
    }
}

fun buildPostData(data: HashMap<String, Any>): String = QueryEncoder.encode(data)

/** The client the request helpers share. */
internal val httpClient: OkHttpClient by lazy { XNet.client() }

private val formType = "application/x-www-form-urlencoded".toMediaType()

/**
 * The OkHttp request a request holder describes. params join the query; the payload is body,
 * else the form fields, else tag as form text. Without a method it is a POST when there is a
 * payload, else a GET; a GET sends no payload.
 */
internal fun buildRequest(url: String?, method: String?, body: RequestBody?, headers: Map<String, String>?,
                          params: Map<String, String>?, form: Map<String, String>?, tag: String?): Request {
    // A null url fails here with IllegalArgumentException, and so does a url that toHttpUrl cannot
    // parse.
    val u = requireNotNull(url) { "no url" }.toHttpUrl().newBuilder()
    params?.forEach { (k, v) -> u.addQueryParameter(k, v) }
    val payload = body ?: form?.let { f -> FormBody.Builder().apply { f.forEach { (k, v) -> add(k, v) } }.build() }
        ?: tag?.toRequestBody(formType)
    // With no method and form {"a": "1"}, the request is a POST with body a=1. With no method and
    // nothing to send, it is a GET.
    val m = method?.uppercase() ?: if (payload != null) "POST" else "GET"
    val b = Request.Builder().url(u.build())
    // header() replaces an earlier value of the same name.
    headers?.forEach { (k, v) -> b.header(k, v) }
    // OkHttp rejects a body on GET and HEAD and requires one on the other methods, so those others
    // get an empty body when there is no payload.
    return b.method(m, if (m == "GET" || m == "HEAD") null else payload ?: ByteArray(0).toRequestBody()).build()
}

/**
 * Sends the request on the calling thread (async does not apply): the body of a 2xx reply, read
 * in full, else null.
 */
fun syncHttp(init: KRequest.() -> Unit): ResponseBody? {
    val r = KRequest().apply(init)
    return try {
        httpClient.newCall(buildRequest(r.url, r.method, r.body, r.headers, r.params, r.formFields, r.tag)).execute().use {
            val body = it.body
            // The bytes are read before use() closes the response, so the returned body stays
            // readable afterwards.
            if (it.isSuccessful && body != null) body.bytes().toResponseBody(body.contentType()) else null
        }
    } catch (e: Exception) {
        null
    }
}

object SyncHttp {
    fun request(init: KRequest.() -> Unit): ResponseBody? = syncHttp(init)
}

/** The callback form: see org.fennorel.cm.khttp.http. */
fun http(init: KRequest.() -> Unit) = org.fennorel.cm.khttp.http(init)

fun request(init: KRequest.() -> Unit) = org.fennorel.cm.khttp.http(init)

object HttpExecutor {
    /** Sends the request on its client; a reply other than 2xx is closed and thrown as an IOException. */
    fun execute(r: com.dalnovan.KRequest): Response {
        // The caller owns a successful response and must close it.
        val response = r.client.newCall(buildRequest(r.url, r.method, r.body, r.headers, r.params, r.fields, r.tag)).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP ${response.code}")
        }
        return response
    }
}
