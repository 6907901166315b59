/*
 * Loads remote pictures for Compose screens and, when the address is unusable or the load fails,
 * shows the first character of a title instead. LoadPicture resolves the address, starts
 * loadBitmap once per address and draws according to the phase held in the returned state: a
 * spinner or a 20dp box while it is 0, the cropped bitmap at 1, and TextCover otherwise.
 * loadBitmap requests the image through Glide with a fixed browser User-Agent header, and its
 * target writes success or failure into that state. Before returning Glide, glideOf replaces
 * Glide's shared GlideUrl loader with an OkHttp loader on XNet.client(), and a file-level flag
 * limits this to the first call.
 */
package com.obviro.novel3.ui.xsite

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import android.os.http.XNet
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import io.legado.app.utils.NetworkUtils
import java.io.InputStream
import unnamed.XuiStyle

/** =========================  LoadPicture（只加载显示）  =========================
 * 地址无效或加载失败时显示 title 的首字
 * @param url：图片地址
 * @param title：显示普通文字
 * @param modifier：参考 modifier = Modifier.fillMaxWidth()
 * @param showStatus：加载中是否显示加载状态
 * @param fontSize：显示普通文字的字体大小
 */
@Composable
fun LoadPicture(
    url: String? =null,
    title: String? =null,
    modifier: Modifier = Modifier,
    showStatus :Boolean = true,
    fontSize :Int = 40
) {
    // Null or empty addresses skip resolution and stay as they are, so the check below sends them
    // to the text fallback.
    val fullUrl = if (url.isNullOrEmpty()) {url} else NetworkUtils.getAbsoluteURL("",url)
    // Any address not starting with "http" shows text without a request; because this is a prefix
    // check, "https" addresses pass.
    if (fullUrl.isNullOrEmpty() || !fullUrl.startsWith("http")) { TextCover(title,fontSize = fontSize)
    }else {
        val context = LocalContext.current
        // Remembered by address, so the load starts when this call first enters composition and
        // again when its address changes; Glide's callbacks then write the state and trigger
        // recomposition.
        val state = remember(fullUrl) { loadBitmap(context, fullUrl) }
        // The pair is (phase, bitmap), where phase 0 means loading, 1 success and 2 failure.
        val (phase, bitmap) = state.value
        when {
            phase == 0 -> {
                // With showStatus false, a fixed 20dp box holds the slot instead of the spinner.
                if (showStatus){ Xui(XuiStyle.Default) { CircularProgressIndicator() } } else Box(modifier = Modifier.width(20.dp).height(20.dp))
            }
            // Phase 1 is only drawn when a bitmap is present, so phase 2 and any null bitmap both
            // go to the text fallback.
            phase == 1 && bitmap != null -> {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "", // 可按需传入 contentDescription
                    modifier = modifier.fillMaxWidth(),
                    contentScale = ContentScale.Crop
                )
            }
            else -> {
                TextCover(title,fontSize = fontSize)
            }
        }
    }
}

/** =========================  TextCover（只加载文字）  =========================
 * 显示 name 的首字，name 为空时不显示
 * @param name：要显示的文字
 */
@Composable
fun TextCover(name:String? =null, fontSize :Int = 40){
    // Returning here draws nothing, which keeps substring(0, 1) below from running on an empty
    // string.
    if (name.isNullOrEmpty()) return
    Surface(modifier = Modifier.fillMaxSize()) { Xui(XuiStyle.Default, Modifier.background(Xc.coverColor())) { Text(text = name.substring(0, 1), fontSize = fontSize.sp, style = TextStyle(color = Color.White)) } } }

/** =========================  loadBitmap  =========================
 * 用 Glide 加载图片，phase：0 加载中，1 成功，2 失败
 **/
fun loadBitmap(context: Context, url: String): MutableState<Pair<Int, Bitmap?>> {
    // The state starts at phase 0, so the first composition shows the loading branch.
    val state = mutableStateOf<Pair<Int, Bitmap?>>(0 to null)
    val headers = LazyHeaders.Builder().addHeader( "User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36 Edg/91.0.864.67" ).build()
    val glideUrl = GlideUrl(url, headers)
    try {
        // The request goes through glideOf, so its loader swap is in place before Glide.with is
        // used.
        glideOf(context).asBitmap().load(glideUrl).into(
            object : CustomTarget<Bitmap>() {
                // Glide's callbacks write a new pair, and that write triggers recomposition of
                // LoadPicture.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) { state.value = 1 to resource }
                override fun onLoadFailed(errorDrawable: Drawable?) { state.value = 2 to null }
                override fun onLoadCleared(placeholder: Drawable?) { }
            }
        )
    } catch (e: Exception) {
        // An exception thrown while building or starting the request marks failure at once, so the
        // caller shows text instead of loading indefinitely.
        state.value = 2 to null
    }
    return state
}

/**
 * Set once for the whole process; afterwards every Glide load of a GlideUrl in the app uses XNet's
 * client.
 */
private var onXNet = false

/** Glide, its image requests made through XNet's client (so through the stand-in switch). */
private fun glideOf(context: Context): RequestManager {
    // The flag skips the registry replacement on later calls, because Glide's registry is a shared
    // singleton.
    if (!onXNet) {
        Glide.get(context).registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(XNet.client()))
        onXNet = true
    }
    return Glide.with(context)
}
