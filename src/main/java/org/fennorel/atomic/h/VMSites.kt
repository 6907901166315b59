/*
 * Shows the supported book sites in a three-column grid inside a FrameLayout whose layout is
 * inflated on the first initView call. loadAllSite attaches a Catalog subclass to tagRecview,
 * reads sites from ORMdb on a background thread, imports them through SiteImporter when the read
 * is empty, and passes the list to the grid on the UI thread behind a loading dialog. Taps and
 * long-press commands reach openSite, which uses the saved openType to choose BookStree or
 * MWebReader.
 */
package org.fennorel.atomic.h

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.Random
import kotlinx.android.synthetic.main.ms.view.*
import org.fennorel.atomic.Novaler
import org.fennorel.atomic.R
import org.fennorel.cm.KUI
import org.fennorel.cm.ORMdb
import org.fennorel.cm.PrefReader
import org.fennorel.cm.Reporter
import org.fennorel.cm.m.NetNovel
import org.fennorel.cm.m.Site
import org.fennorel.cm.us.Catalog
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.okButton
import org.jetbrains.anko.uiThread
import unnamed.SiteImporter
import unnamed.loadingDialog

open class VMSites(c: Context) : FrameLayout(c) {
    var viewInited: Boolean = false
    lateinit var ctx: Context
    var nextpage: String? = null
    val topSite by lazy { Novaler(context, NetNovel(url = "")) }
    /**
     * openType delegates to this PrefReader keyed "vmscot", so reading or assigning openType goes
     * through it.
     */
    private val prefs = PrefReader<Int>("vmscot", 0)
    var openType by prefs
    val tips = listOf("長按網站名稱可開啟設定", "點詳情可檢視網頁", "網頁版找書也很方便~")
    val tipMsg = "讀入中...\n(%s)"
    val loadingView by lazy {
        ctx.loadingDialog(
            String.format(tipMsg, tips[0])
        )
    }

    init {
        ctx = c
    }

    fun showRandomTip() {
        loadingView.hideLoading()
        loadingView.updateMessage(String.format(tipMsg, tips.get(Random().nextInt(tips.size))))
    }

    fun initView() {
        // The flag is set before inflating, so any later call returns at once; the inflated ms
        // layout supplies the tagRecview used by loadAllSite.
        if (viewInited) return
        viewInited = true
        addView(LayoutInflater.from(ctx).inflate(R.layout.ms, null))
        loadAllSite()
    }

    var statSiteLoad: Boolean = false
    /**
     * With the default true, a call after a successful load does nothing; passing false reads the
     * sites again and builds a new Catalog.
     */
    fun loadAllSite(isJustProcess: Boolean = true) {
        if (isJustProcess && statSiteLoad) return
        val websiteRview = object : Catalog(ctx) {
            override fun initLongClickActions() {
                longClickAction.add("轉到淘書")
                longClickAction.add("轉到網頁版")
            }

            override fun createLayoutManager(): RecyclerView.LayoutManager =
                GridLayoutManager(this@VMSites.ctx, 3).apply { recycleChildrenOnDetach = true }

            override fun onItemClicked(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                pos: Int
            ) {
                (adapter.getItem(pos) as? Site)
                    ?.let {
                        // The first tap on a site of kind 3 switches it to kind 1 and saves it
                        // before it opens.
                        if (3 == it.kind) {
                            it.kind = 1
                            it.save()
                        }
                        this@VMSites.openSite(it)
                    }
            }

            override fun bindItem(helper: BaseViewHolder, item: Any) {
                (item as Site).apply {
                    findTitleView(helper)?.apply {
                        // getOrElse falls back to mColor[1] when kind is outside the list's range,
                        // for example kind 7 with a three-entry list.
                        val clrsel = mColor.getOrElse(kind) { mColor[1] }
                        text = title
                        helper.itemView?.setBackgroundColor(clrsel)
                    }
                }
            }

            override fun onLongClickAction(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                pos: Int,
                cmd: Int
            ) {
                (adapter.getItem(pos) as Site).apply {
                    // cmd 0 hides the site and reports it with code 5001. cmd 3 and cmd 4 open the
                    // site with type 0 or type 1, whatever openType is saved.
                    when (cmd) {
                        0 -> {
                            hide()
                            Reporter.getInstance()
                                .sendSerializableReport(5001, this@apply)
                        }
                        1, 2 -> {
                            val old = kind
                            // cmd 1 sets kind 2 and cmd 2 sets kind 1. If the kind already matches
                            // the target, for example kind 2 with cmd 1, nothing is saved or
                            // reported.
                            if (1 == cmd) kind = 2
                            else kind = 1
                            if (old != this@apply.kind) {
                                this@apply.save()
                                Reporter.getInstance()
                                    .sendSerializableReport(5002, this@apply)
                            }
                        }
                        3 -> this@VMSites.openSite(this@apply, 0)
                        4 -> this@VMSites.openSite(this@apply, 1)
                    }
                }
            }
        }

        // The adapter is attached and the dialog is shown on the calling thread before the
        // background read starts.
        websiteRview.attachTo(tagRecview)
        loadingView.showLoading()

        doAsync {
            // If getInstance returns null, sites stays null and the import branch runs.
            var sites = ORMdb.getInstance()?.getSites()
            if (sites.isNullOrEmpty()) {
                SiteImporter.importSites(ctx)
                sites = ORMdb.getInstance()?.getSites()
            }
            // about one time in ten, run the import again
            if (Random().nextInt(10) == 7) {
                // This import runs after sites was read, so it does not change the list shown by
                // this call.
                SiteImporter.importSites(ctx)
            }
            // Only a non-empty list reaches the UI, so statSiteLoad stays false after a null or
            // empty read and the next default call retries the load; the dialog goes either way.
            sites?.takeIf { it.size >= 1 }?.apply {
                uiThread {
                    showRandomTip()
                    websiteRview.setData(this@apply)
                    if (size > 0) statSiteLoad = true
                }
            } ?: uiThread { loadingView.hideLoading() }
        }
    }

    fun createOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Action value 1 is SHOW_AS_ACTION_IF_ROOM. Ids 1 and 9 are the ones onOptionsItemSelected
        // matches.
        menu?.add(1, 1, 1, "使用幫助")?.setShowAsAction(1)
        menu?.add(9, 9, 2, "問題回饋")
    }

    fun onOptionsItemSelected(item: MenuItem?) {
        item?.apply {
            when (item.itemId) {
                9 -> KUI.sendFeedback(ctx, 1, null)
                1 -> ctx.alert {
                    title = "使用幫助"
                    message = "本頁列出淘書館支援的網站, 長按網站名稱會秀出功能選單\n\n置頂網站: 可以把你喜歡的網站放置於頂部\n\n網頁版: 使用瀏覽網站的方式尋找小說"
                    okButton { it.dismiss() }
                }.show()
                // The positive button stores openType 1 and the negative button stores 0. openSite
                // uses this value as its default.
                5 -> ctx.alert {
                    title = "進階設定"
                    message = "點網站名稱時, 你更希望用哪種方式來瀏覽小說?"
                    neutralPressed("取消") { it.dismiss() }
                    positiveButton("開啟網站") {
                        openType = 1
                    }
                    negativeButton("開啟淘書") {
                        openType = 0
                    }
                }.show()
                else -> Unit
            }
        }
    }

    /**
     * The default reads the property through this@VMSites because the parameter has the same name.
     * Type 0 opens BookStree; any other value loads site.url in the MWebReader instance.
     */
    open fun openSite(site: Site, openType: Int = this@VMSites.openType) {
        if (0 == openType) BookStree.start(ctx, site)
        else MWebReader.getInstance(ctx)
            .loadUrl(site.url)
    }


    companion object {
        /**
         * JvmField exposes each color to Java as a static field, parsed once when the companion
         * initializes.
         */
        @JvmField
        val accentColor = Color.parseColor("#0066ff")
        @JvmField
        val blueColor = Color.parseColor("#0000ff")
    }
}
