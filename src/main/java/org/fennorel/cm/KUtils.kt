package org.fennorel.cm

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.widget.LinearLayout
import com.google.gson.Gson
import org.fennorel.cm.m.Cnig
import org.fennorel.cm.m.NewVersion
import org.fennorel.cm.m.toMd5
import org.jetbrains.anko.alert
import org.jetbrains.anko.button
import org.jetbrains.anko.customView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textView
import org.json.JSONException
import org.json.JSONObject
import unnamed.Alerts
import unnamed.ApkUpdater
import unnamed.AppConfig
import unnamed.CacheManager
import unnamed.Config
import unnamed.Dimens
import unnamed.ExpiringDiskCache
import unnamed.MessageBus
import unnamed.Toasts
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object KUtils {
    var lastClickTime: Long = 0
    var clickCount: Int = 0
    fun countUnlockTap(ctx: Context) {
        if (AppConfig.isFullUnlocked()) return
        val time = System.currentTimeMillis()
        if (500 > time - lastClickTime) clickCount++
        else clickCount = 0
        lastClickTime = time

        if (clickCount == 7) {
            AlertDialog.Builder(ctx)
                    .setTitle(R.string.done_tips)
                    .setMessage(R.string.unlock_full)
                    .setPositiveButton("OK") { _, _ ->
                        ApkUpdater.reload(2)
                    }
                    .setCancelable(false)
                    .show()
            AppConfig.setFullUnlocked(true)
        }
    }

    fun encodeUrl(url: String) = try {
        URLEncoder.encode(url, "UTF-8")
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        url
    }

    fun checkUpdate(ctx: Context, versions: NewVersion, fn: () -> Unit) {
        if (versions.noe > 999) {
            fn()
            return
        }
        val packageName = ctx.packageName
        val vcode = CEms.versionCode()
        val targetName = versions.name[0].n
        val targetVersion = versions.name[0].v
        var tipsTitle = versions.title
        var tipsMsg = versions.message
        for (p in versions.name) {
            if (packageName == p.n && vcode >= p.v) {
                fn()
                return
            }
            if (ApkUpdater.installedVersion(p.n) >= p.v) {
                if ((versions.noe and 8) > 0) {
                    return
                }
                val pack = p.n
                ctx.alert("新版本已經安裝成功，請使用新APP閱讀") {
                    positiveButton(
                            android.R.string.ok,
                            {
                                val intent = ctx.packageManager.getLaunchIntentForPackage(pack)
                                ctx.startActivity(intent)
                            }
                    )
                    negativeButton(
                            "詳情",
                            {
                                tipsMsg = tipsMsg.replace(";", "\n")
                                ctx.alert(tipsMsg).show()
                            }
                    )
                }.show()
                return
            }
        }
        val showCount = CacheManager.defaultInstance().getInt("${targetName}_vutc_$targetVersion")

        if (TextUtils.isEmpty(tipsMsg)) tipsMsg = ctx.getString(R.string.up_tips)
        if (TextUtils.isEmpty(tipsTitle)) tipsTitle = ctx.getString(R.string.up_title)

        val apkFile = String.format("%s/%s_%d.apk", Config.baseDir, targetName, targetVersion)

        val durl = String.format("%s/download?update=%s&ver=%d", Config.serverUrl, targetName, targetVersion)

        val apkdUrl = AUtils.appendCommonParams(durl)

        var gid: String = if (versions.gid.isNullOrEmpty()) "" else versions.gid
        val apkUpFile = File(apkFile)
        // A downloaded apk smaller than about 1 MB is treated as broken and removed
        val apkIsDownloaded = if (apkUpFile.exists()) {
            if (1000000L > apkUpFile.length()) {
                apkUpFile.delete()
                false
            } else true
        } else false

        var onCreate = tipsMsg != "-" && ((versions.noe and 4) <= 0)

        if (onCreate) {
            tipsMsg = tipsMsg.replace(";", "\n")
            var dialog: DialogInterface? = null
            dialog = ctx.alert {
                this.setTitle(tipsTitle)
                isCancelable = false
                customView {
                    linearLayout {
                        orientation = LinearLayout.VERTICAL
                        if (tipsMsg.indexOf("</") > 1) {
                            textView(Html.fromHtml(tipsMsg)) {
                                val sm = Dimens.dpToPx(ctx, 10)
                                padding = sm
                            }
                        } else {
                            textView(tipsMsg) {
                                textSize = 16f
                                val sm = Dimens.dpToPx(ctx, 10)
                                padding = sm
                            }
                        }
                        val text = ctx.getString(R.string.up_later)
                        button {
                            onClick {
                                if (versions.limit > showCount) {
                                    CacheManager.defaultInstance().put("${targetName}_vutc_$targetVersion", "${showCount + 1}")
                                    fn()
                                    Toasts.show(R.string.up_nochoose)
                                    if ((versions.noe and 2) > 0)
                                        ApkUpdater.downloadApk(apkdUrl, apkFile, false)
                                    dialog?.dismiss()
                                } else {
                                    ApkUpdater.downloadApk(apkdUrl, apkFile, true)
                                    Alerts.show(ctx, false, ctx.getString(R.string.up_nochoose), "無法開啟檔案, 請安裝新版")
                                }
                            }
                            this.text = text
                        }
                        if (!gid.isEmpty()) {
                            if (gid == "@") gid = targetName
                            var text = ctx.getString(R.string.up_ibygp)
                            button {
                                onClick {
                                    dialog?.dismiss()
                                    Stats.getInstance().openMarket(1, gid)
                                    Alerts.show(ctx, false, ctx.getString(R.string.up_ftips), "提醒")
                                }
                                this.text = text
                            }
                        }
                        if (apkIsDownloaded) {
                            val t = ctx.getString(R.string.up_ibyapk)
                            button {
                                setTextColor(Color.parseColor("#FFFFFF"))
                                setBackgroundColor(Color.parseColor("#FF4500"))
                                onClick {
                                    ApkUpdater.installApk(apkFile)
                                }
                                this.text = t
                            }
                            button {
                                this.onClick {
                                    apkUpFile.delete()
                                    Toasts.show(R.string.up_dltips)
                                    ApkUpdater.downloadApk(apkdUrl, apkFile, true)
                                }
                                this.text = "重新下載"
                            }
                        } else {
                            val t = ctx.getString(R.string.up_ibydl)
                            button(t) {
                                onClick {
                                    dialog?.dismiss()
                                    Toasts.show(R.string.up_dltips)
                                    ApkUpdater.downloadApk(apkdUrl, apkFile, versions.noe and 1 > 0)
                                    fn()
                                }
                            }

                            val t2 = ctx.getString(R.string.up_ibydl2)
                            button(t2) {
                                onClick {
                                    dialog?.dismiss()
                                    Toasts.show(R.string.up_dltips)
                                    ApkUpdater.downloadApk(apkdUrl, apkFile, true)
                                    fn()
                                }
                            }
                        }
                        button("問題回報") {
                            onClick {
                                KUI.showFeedback(ctx, 1, null)
                            }
                        }
                    }.apply {
                        val sm = Dimens.dpToPx(ctx, 4)
                        setPadding(sm, sm, sm, sm)
                    }
                }
            }.show()
            return
        }
        if (apkIsDownloaded) return

        ApkUpdater.downloadApk(apkdUrl, apkFile, true)

        if (tipsMsg.length > 3)
            ctx.alert {
                this.setTitle(versions.title)
                message = tipsMsg
                positiveButton("安裝") {
                    ApkUpdater.downloadApk(apkdUrl, apkFile, true)
                    it.dismiss()
                }
            }.show()
    }

    fun getNetworkType(context: Context?): Int {
        try {
            if (context != null) {
                val connectivityManager =
                        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo != null && networkInfo.isAvailable) return networkInfo.type
            }
        } catch (e: Exception) {
        }
        return 999
    }

    fun getCachedOrFetch(keyUri: String, l: Long, i: Int=50, fn:()->String?): String? {
        val mdr = toMd5(keyUri)
        var fresh: String? = null
        var data: String?
        try {
            data = getExpDiskLruCache().get(mdr, String::class.java)
            if (data != null && !getExpDiskLruCache().isExpired(mdr))
                return data
        } catch (e: Exception) {
            e.printStackTrace()
            data = null
        }
        try {
            fresh = fn()
        } catch (e: Exception) {
            try {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            // Only results longer than i are cached; l is the lifetime in seconds, 0 keeps it without expiry
            if (fresh != null && fresh.length > i) {
                if (l == 0L)
                    getExpDiskLruCache().put(mdr, fresh)
                else
                    getExpDiskLruCache().putWithExpiry(mdr, fresh, l * 1000)
                data = fresh
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    private val expDiskLruCache: Lazy<ExpiringDiskCache> = lazy {
        val dlc = ExpiringDiskCache.getInstance()
        val videoCacheDir = File(Config.baseDir, "cachex")
        videoCacheDir.mkdirs()
        dlc.open(videoCacheDir, (1000 * 1024).toLong())
        dlc
    }

    fun getExpDiskLruCache(): ExpiringDiskCache {
        return expDiskLruCache.getValue()
    }


    fun parseByType(opt: JSONObject): Any? {
        return try {
            val actype = opt.getString("actype")
            val c = Class.forName(actype)
            val gson = Gson()
            gson.fromJson(opt.toString(), c)
        } catch (ex: Exception) {
            ex.printStackTrace()
            parseByReflection(opt)
        }
    }

    fun parseByReflection(opt: JSONObject): Any? {
        try {
            val actype = opt.getString("actype")
            val c = Class.forName(actype)
            val obj = c.newInstance()
            c.declaredFields.forEach {
                it.apply {
                    isAccessible = true
                    val t = it.getType()
                    if (t == Int::class.java) {
                        it.setInt(obj, opt.optInt(it.getName(), 0));
                    } else if (t == Long::class.java) {
                        it.setLong(obj, opt.optLong(it.getName(), 0));
                    } else if (t == String::class.java) {
                        it.set(obj, opt.optString(it.getName(), ""));
                    } else if (t == Float::class.java) {
                        it.setFloat(
                                obj,
                                opt.optDouble(it.getName(), 0.0).toFloat()
                        );
                    }
                }
            }
            return obj
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    @Throws(JSONException::class)
    fun handleCommand(opt: JSONObject) {
        when (opt.optInt("cmd", 0)) {
            111 -> {
                val r = opt.optInt("r", 0)
                val anig = Gson().fromJson(
                        opt.toString(),
                        Cnig::class.java
                )
                anig.save()
                if (r > 0) {
                    ApkUpdater.reload(0)
                }
            }
            110 -> {
                var zone = opt.optString("zone", null)
                var zcn =
                        opt.getString("key")
                if (zcn == "nver" || zcn.contains("_")) zcn += CEms.versionCode()
                if (zone != null) {
                    CacheManager.withId(zone).put(zcn, opt.toString())
                } else {
                    CacheManager.defaultInstance().put(zcn, opt.toString())
                }
            }
            else -> {
                MessageBus.getDefault().post(
                        Message().apply {
                            this.what = opt.optInt("cmd", 0)
                            this.obj = opt
                        }
                )
            }
        }
    }
}
