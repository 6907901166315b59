/*
 * Hosts a web page inside a frame and works out whether the current page belongs to a novel that
 * the app can resolve. Setting up the view builds an AgentWeb whose client reports the page title
 * and passes each navigated URL to checkUrl. checkUrl resolves the novel off the main thread, then
 * stores it and shows the floating button on the UI thread. loadPage rebuilds the resolver from
 * webSite, carries the text zoom over to the new page and updates the title. The menu methods
 * reload the page, change its layout or JS setting, or post bookmark requests on the EventBus.
 */
package org.fennorel.atomic.h

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Message
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.just.agentweb.AgentWeb

import kotlinx.android.synthetic.main.mweb.view.*

import org.fennorel.atomic.Novaler
import org.fennorel.atomic.R
import org.fennorel.cm.m.NetNovel
import org.jetbrains.anko.alert
import org.jetbrains.anko.button
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread

import unnamed.Dialogs
import unnamed.EventBus

/**
 * When autoInit is true, the view builds itself on attach; otherwise the caller must call
 * setupView before anything touches fab or mWebView.
 */
class VMweb(val ctx: Activity, val autoInit: Boolean = false) : FrameLayout(ctx) {
    var viewInited = false
    var currentNovelName: String? = null
    var currentNovelURL: String? = null
    private var preAgentWeb: AgentWeb.PreAgentWeb? = null
    var webviewApply = false

    var mWebView: AgentWeb? = null
    /**
     * Built lazily from webSite on first read, so setting it to null makes the next read build a
     * fresh Novaler for the current webSite.
     */
    var app: Novaler? = null
        get() {
            if (null == field)
                field = Novaler(ctx, NetNovel(net = "小說站", goto = webSite))
            return field
        }

    var novel: NetNovel? = null

    var webSite: String = ""
    var webSiteTitle: String = ""

    var currentUrl: String = ""
    /**
     * Holds the text zoom between WebView instances, because loadPage copies it out before go()
     * and writes it back afterwards.
     */
    var currentTextZoom: Int = 100

    var currentTitle: String = ""

    /**
     * setupView runs before the superclass call, and its viewInited guard makes repeated attaches
     * harmless.
     */
    override fun onAttachedToWindow() {
        if (autoInit) setupView()
        super.onAttachedToWindow()
    }

    fun setupView() {
        if (this.viewInited) return
        this.viewInited = true
        // The inflated layout must be added before initAgentWeb, which looks up R.id.webview
        // through the activity, and before fab is used.
        this.addView(LayoutInflater.from(ctx).inflate(R.layout.mweb, null))
        initAgentWeb()
        fab.setImageResource(R.drawable.face)
        fab.setOnClickListener {
            // Both button actions post only after checkUrl has set a novel; a tap before that does
            // nothing.
            novel?.let { n -> EventBus.getDefault().post(Dialogs.withPayload(Message(), 100112, n, this@VMweb.ctx)) }
        }
        fab.setOnLongClickListener {
            novel?.let { n -> EventBus.getDefault().post(Dialogs.withPayload(Message(), 1002, n)) }
            true
        }
    }

    fun initAgentWeb() {
        val webcl = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val n = view?.title
                if (n != null && 2 <= n.length && 5 != n.indexOf(":")) {
                    currentTitle = n
                    ctx.title = n
                }
            }

            // Both overloads return checkUrl's result, which is always false, so the WebView still
            // loads every URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                    checkUrl(url)

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return checkUrl(request?.url.toString())
            }
        }

        preAgentWeb = AgentWeb.with(ctx)
                .setAgentWebParent(ctx.findViewById(R.id.webview), LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setMainFrameErrorView(R.layout.weberr, -1)
                .setWebViewClient(webcl)
                .createAgentWeb()
                .ready()

        // The first page is the site root, with JavaScript turned off.
        loadPage(webSite, false)
    }

    fun goBack(): Boolean = mWebView?.back() ?: false

    /**
     * Resolves the novel behind the URL in the background and shows the FAB once one is found.
     */
    fun checkUrl(url: String?): Boolean {
        if (null == url) return false
        // The old name is cleared and the button hidden right away, so a bookmark made while the
        // lookup runs never uses the previous page's novel.
        currentNovelName = null
        currentUrl = url

        fab.hide()
        doAsync {
            val novelURL = app!!.resolveAlias(url)
            // An alias of three characters or fewer counts as unresolved, and a novel name needs
            // at least two characters.
            var isChk = null != novelURL && novelURL.length > 3
            var novelName: String? = null
            if (isChk) {
                novelName = app!!.resolveUrl(novelURL!!)
                isChk = null != novelName && novelName!!.length > 1
            }

            // The novel is kept only while its page is still the current one.
            uiThread {
                if (isChk && url == currentUrl) {
                    currentNovelURL = novelURL
                    currentNovelName = novelName
                    this@VMweb.novel = NetNovel(net = currentNovelName!!, goto = currentNovelURL!!)
                    fab.show()
                }
            }
        }

        return false
    }

    fun loadPage(url: String, enableJs: Boolean = true) {
        // The zoom is read from the WebView that is about to be replaced, before go() swaps in a
        // new one.
        mWebView?.agentWebSettings?.webSettings?.let { currentTextZoom = it.textZoom }
        preAgentWeb?.let {
            // This makes the app getter below build a new Novaler for webSite; it is not built
            // from the url being loaded.
            app = null
            val webSt = it.go(url)
            mWebView = webSt
            webSt?.agentWebSettings?.webSettings?.javaScriptEnabled = enableJs

            val w = mWebView?.agentWebSettings?.webSettings
            if (null != w) {
                // The webviewApply flag means the zoom controls are set up only the first time
                // settings are found; textZoom is restored on every load.
                if (!webviewApply) {
                    webviewApply = true
                    w.setSupportZoom(true)
                    w.builtInZoomControls = true
                    w.displayZoomControls = true
                }
                w.textZoom = currentTextZoom
            }

            // The name comes from the network, so it is read off the main thread.
            app?.let { a -> doAsync { val n = a.getSiteName(); uiThread { webSiteTitle = n; ctx.title = n } } }
            // This runs the novel lookup for pages opened through this method, which do not pass
            // through shouldOverrideUrlLoading.
            checkUrl(url)
        }
    }

    fun createMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.add(1, 1, 1, "重新整理")
        menu?.add(2, 2, 2, "適應螢幕")
        menu?.add(3, 3, 3, "進階設定")
        menu?.add(4, 4, 4, "收藏本站")
    }

    /**
     * Only id 10001 can return true, when back navigation succeeds; every other item returns
     * false.
     */
    fun handleMenuItem(item: MenuItem?): Boolean {
        when (item?.itemId) {
            10001 -> return goBack()
            1 -> {
                // A reload re-runs loadPage with its default of JavaScript enabled, and is skipped
                // when currentUrl has three characters or fewer.
                if (currentUrl.length > 3) loadPage(currentUrl)
            }
            2 -> {
                mWebView?.agentWebSettings?.webSettings?.apply {
                    this.loadWithOverviewMode = true
                    this.useWideViewPort = true
                }
            }
            3 -> {
                ctx.alert {
                    title = "不建議開啟的功能"
                    message = "不建議啟用JS功能，因為支援JS會使網頁變慢，並且可能會有網站上的廣告出現，除非網站不能正常使用，否則不建議開啟"
                    positiveButton("支援JS") {
                        // Both choices reload the current URL, because loadPage applies the
                        // JavaScript setting only when it creates the page.
                        loadPage(currentUrl, true)
                        it.dismiss()
                    }
                    negativeButton("禁用JS") {
                        loadPage(currentUrl, false)
                        it.dismiss()
                    }
                    neutralPressed("關閉") { it.dismiss() }
                }.show()
            }
            4 -> {
                var dialog: DialogInterface? = null
                // The dialog variable is assigned the shown dialog, and the click lambdas read it
                // only when tapped, after that assignment.
                dialog = ctx.alert {
                    title = "請選擇:"
                    customView {
                        linearLayout {
                            padding = ctx.dip(20)
                            orientation = LinearLayout.VERTICAL
                            button("收藏本站") {
                                onClick {
                                    // The payload joins kind 1, the title, the site address and
                                    // the title again with "@".
                                    EventBus.getDefault().post(Dialogs.withPayload(Message(), 10030, "1@$webSiteTitle@$webSite@$webSiteTitle"))
                                    dialog?.dismiss()
                                }
                            }

                            if (null != currentNovelName && currentNovelName!!.length > 1) {
                                button("收藏小說: $currentNovelName") {
                                    textColor = Color.parseColor("#FF4500")
                                    onClick {
                                        // This button appears only when a name was resolved, and
                                        // checkUrl sets the name and URL together, so
                                        // currentNovelURL is set here as well.
                                        val novelx = NetNovel("", net = currentNovelName!!, goto = currentNovelURL!!)
                                        EventBus.getDefault().post(Dialogs.withPayload(Message(), 1002, novelx))
                                        dialog?.dismiss()
                                    }
                                }
                            }

                            button("收藏本頁") {
                                onClick {
                                    // The title falls back from the novel name, to the page title,
                                    // to the site title when the first choice is null or empty.
                                    var t: String? = if (null == currentNovelName) currentTitle else currentNovelName
                                    if (null == t || 1 > t.length) t = webSiteTitle
                                    EventBus.getDefault().post(Dialogs.withPayload(Message(), 10030, "2@$t@$currentUrl@$webSiteTitle"))
                                    dialog?.dismiss()
                                }
                            }

                            button("取消") { onClick { dialog?.dismiss() } }
                        }
                    }
                }.show()
            }
        }
        return false
    }
}
