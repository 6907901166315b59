// Stand-in for AgentWeb (com.just.agentweb, not served by any registry): a platform WebView put in a
// given parent, with a progress bar and an error view over failed pages, with the members this app calls.
package com.just.agentweb

import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

class AgentWeb private constructor(private val webView: WebView) {
    class Settings(val webSettings: WebSettings)

    val agentWebSettings = Settings(webView.settings)

    /** Goes one page back; false when the history has none. */
    fun back(): Boolean = webView.canGoBack().also { if (it) webView.goBack() }

    class Builder(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var params: ViewGroup.LayoutParams? = null
        private var indicator = false
        private var errorLayout = 0
        private var errorClickId = -1
        private var client: WebViewClient? = null

        fun setAgentWebParent(parent: ViewGroup, params: ViewGroup.LayoutParams) = apply { this.parent = parent; this.params = params }

        fun useDefaultIndicator() = apply { indicator = true }

        /** The view shown over a page that failed to load; a click on clickId (-1: anywhere on it) reloads. */
        fun setMainFrameErrorView(layout: Int, clickId: Int) = apply { errorLayout = layout; errorClickId = clickId }

        fun setWebViewClient(client: WebViewClient) = apply { this.client = client }

        fun createAgentWeb(): PreAgentWeb {
            val frame = FrameLayout(activity)
            // This is a plain platform WebView with default settings, so JavaScript stays off
            // unless the app enables it. AgentWeb turns JavaScript on by default.
            val web = WebView(activity)
            frame.addView(web, -1, -1)
            val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
            if (indicator) frame.addView(bar, -1, (3 * activity.resources.displayMetrics.density).toInt())
            val error = if (errorLayout == 0) null else LayoutInflater.from(activity).inflate(errorLayout, frame, false)
            error?.let {
                it.visibility = View.GONE
                frame.addView(it)
                (if (errorClickId == -1) it else it.findViewById<View>(errorClickId)).setOnClickListener { web.reload() }
            }
            val user = client ?: WebViewClient()
            web.webViewClient = object : WebViewClient() {
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?) = user.shouldOverrideUrlLoading(view, url)

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = user.shouldOverrideUrlLoading(view, request)

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    error?.visibility = View.GONE
                    user.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView?, url: String?) = user.onPageFinished(view, url)

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
                    if (request?.isForMainFrame == true) error?.visibility = View.VISIBLE
                    user.onReceivedError(view, request, e)
                }
            }
            web.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, progress: Int) {
                    bar.progress = progress
                    bar.visibility = if (progress < 100) View.VISIBLE else View.GONE
                }
            }
            parent?.addView(frame, params)
            return PreAgentWeb(AgentWeb(web))
        }
    }

    class PreAgentWeb(private val agentWeb: AgentWeb) {
        fun ready() = this

        /** Loads url in the page's WebView; the same AgentWeb each time. */
        fun go(url: String): AgentWeb {
            agentWeb.webView.loadUrl(url)
            return agentWeb
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }
}
