/*
 * Sends feedback and reports over HTTP to paths under Constants.baseUrl, and applies remote JSON
 * commands. The sendReport overloads and their alias methods turn each payload into a string,
 * using Gson JSON for maps, Serializable values and other objects. They then pass it inside
 * doAsync to sendhttpReport, which posts it with a lazily built set of common headers. One shared
 * instance comes from the companion, and a watermark value set through withWatermark is consumed
 * by the next sendhttpReport.
 */
package org.fennorel.cm

import com.google.gson.Gson
import okhttp3.RequestBody
import org.jetbrains.anko.doAsync
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AppContext
import unnamed.Constants
import unnamed.mediaType
import unnamed.request
import java.io.File
import java.io.Serializable

class Reporter {

    /**
     * Any positive value counts the same way, and the number itself is never put into the URL.
     */
    private var needWatermark = 0

    /**
     * Built on first use and then reused, so the CEms values read at that moment stay fixed for
     * every later report.
     */
    private val headers: HashMap<String, String> by lazy {
        hashMapOf<String, String>(
                "uac" to CEms.uac.toString(),
                "appver" to CEms.appVer.toString(),
                "appname" to AppContext.get().packageName,
                "did" to CEms.did)
    }

    fun sendFeedback(msg: String) {
        val mUrl = AUtils.appendCommonParams(Constants.baseUrl + "/feedback") + "&jsv=1"
        val map = AUtils.deviceInfo
        map["msg"] = msg
        doAsync {
            request {
                url = mUrl
                formFields = map
            }
        }
    }

    fun sendReport(i: Int, r: String) {
        val act = i.toString()
        doAsync {
            sendhttpReport(act, r)
        }
    }

    fun sendReport(i: Int, r: Map<String,Any?>) {
        val act = i.toString()
        // The map is serialized on the caller's thread before doAsync, while the Serializable
        // overload serializes inside the background block.
        val rs = Gson().toJson(r)
        doAsync {
            sendhttpReport(act, rs)
        }
    }


    /**
     * Runs on the calling thread; the overloads wrap it in doAsync. Each inner list of fields is
     * read as a name at index 0 and a value at index 1, and it overrides a common header with the
     * same name.
     */
    fun sendhttpReport(act: String, r: String, fields: List<List<String>>? = null) {
        var mUrl = Constants.baseUrl + "/report?act=$act"
        // The watermark flag is sent with one report only
        if (needWatermark > 0) {
            mUrl += "&wm=1"
            needWatermark = 0
        }
        // A copy, so per-call fields never change the shared headers map.
        val headerItems = HashMap<String, String>(headers)
        if (fields != null) {
            for (field in fields) {
                headerItems[field[0]] = field[1]
            }
        }
        request {
            url = mUrl
            method = "post"
            headers = headerItems
            body = RequestBody.create(mediaType(), r)
            onSuccess {
            }
        }
    }


    fun sendFile(act: String, fn: File) {

    }

    fun sendReport(act: Int, r: Serializable) {
        doAsync {
            val actText = act.toString()
            val rs = Gson().toJson(r)
            sendhttpReport(actText, rs)
        }
    }

    fun sendReport(act: String, r: String) {
        doAsync { sendhttpReport(act, r) }
    }

    // The other names callers send reports by.
    fun sendSerializableReport(act: Int, r: Serializable) = sendReport(act, r)

    fun sendReportMap(act: Int, r: Map<String, Any?>) = sendReport(act, r)

    /**
     * Since json is a String, this resolves to sendReport(Int, String) and is posted as is,
     * without Gson.
     */
    fun reportJson(act: Int, json: String) = sendReport(act, json)

    /**
     * Converting act to a String selects sendReport(String, String); a String passed as r is sent
     * as a quoted JSON string.
     */
    fun report(act: Int, r: Any) = sendReport(act.toString(), Gson().toJson(r))

    /** Applies a remote config: one command object, or an array of them, each by KUtils.handleCommand. */
    fun handleConfig(json: String) {
        // For "  [{..},{..}]" the trimmed text is parsed as an array, and both commands run in
        // order. Text starting with neither bracket is ignored.
        val text = json.trim()
        if (text.startsWith("[")) {
            val cmds = JSONArray(text)
            for (i in 0 until cmds.length()) KUtils.handleCommand(cmds.getJSONObject(i))
        } else if (text.startsWith("{")) {
            KUtils.handleCommand(JSONObject(text))
        }
    }

    companion object {
        private val mInst: Lazy<Reporter> = lazy { Reporter() }
        fun getInstance(): Reporter {
            return mInst.value
        }

        /**
         * withWatermark(0) clears a pending flag; both variants return the shared instance.
         */
        fun getInstance(watermark: Int): Reporter = withWatermark(watermark)

        fun withWatermark(i: Int = 0) : Reporter {
            getInstance().needWatermark = i
            return getInstance()
        }
    }
}
