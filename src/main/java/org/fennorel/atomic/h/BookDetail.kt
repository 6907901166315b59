/*
 * Android fragment that shows one novel's detail page. The companion's open builds an instance,
 * sets the novel and the click listeners, and passes it to WinActivity.showFragment. onCreateView
 * then copies those fields into a new VDetail, so they must be set before the view is created. The
 * options menu adds an entry whose dialog toggles Setting.isAutoLoadBestSource. When the page
 * becomes visible, it lays out the detail content.
 */
package org.fennorel.atomic.h

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import org.fennorel.cm.KUI
import org.fennorel.cm.Setting
import org.fennorel.cm.WinActivity
import org.fennorel.cm.m.NetNovel
import org.jetbrains.anko.alert

import unnamed.AppConfig
import unnamed.Dialogs
import unnamed.EventBus

open class BookDetail : Fragment() {

    var novelItem: NetNovel? = null



    var detailView: VDetail? = null
    var readListener: View.OnClickListener? = null
    var favListener: View.OnClickListener? = null



    var selfHostListener: VDetail.SourceCallback? = null
    var url = ""

    /**
     * Read once when the fragment is constructed and copied into the view; toggling the setting
     * from the menu dialog changes only the setting, not this field.
     */
    var loadOtherSource = Setting.isAutoLoadBestSource

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Group, id and order are all 2; onOptionsItemSelected recognises this entry by item id 2.
        menu.add(2, 2, 2, "自動搜尋來源")
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        detailView = VDetail(context!!).also {view ->
            view.url = url
            view.novelItem = novelItem
            view.readListener = readListener
            view.favListener = favListener
            view.loadOtherSource = loadOtherSource
            view.selfHostListener = selfHostListener
        }
        return detailView
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 2) {
            val msg = "自動搜尋來源，是指當開啟某本書時，此書可能來自比較慢的網站或暫時無法閱讀，開啟此功能可自動尋找比較優質的來源，等同於自動幫你按下了[來源]並自動選擇了一個優質的來源\n不過，自動選擇並不一定都是最好的，所以你可以在此設定要不要使用此功能\n\n當前狀態: ${if (Setting.isAutoLoadBestSource) "開啟" else "關閉"}"
            requireActivity().alert {
                setTitle("功能設定")
                message = msg
                positiveButton("開啟") {
                    it.dismiss()
                    Setting.isAutoLoadBestSource = true
                }
                negativeButton("關閉") {
                    it.dismiss()
                    Setting.isAutoLoadBestSource = false
                }

                neutralPressed("退出") {
                    it.dismiss()
                }

            }.show()
        }
        // The super result is returned for every item, including id 2 after its dialog is shown.
        return super.onOptionsItemSelected(item)
    }



    /**
     * When the app is blocked, a notice is shown and the method returns before calling super. The
     * superclass then never records the visibility hint.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            if (AppConfig.isBlocked()) {
                KUI.showBlockedNotice(context!!)
                return
            }
            // View not created yet: retry shortly
            if (detailView == null) {
                Handler().postDelayed({ setUserVisibleHint(isVisibleToUser) }, 300)
            }
            // While the view is null this safe call does nothing, and the delayed retry repeats
            // every 300 ms until onCreateView has set detailView.
            detailView?.addDetailLayout()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    companion object {
        /** Shows novel's detail; read (unless given) and add to shelf go on the bus as the app's events 1001 and 1002. */
        fun open(ctx: Context, novel: NetNovel, read: (NetNovel, Context) -> Unit = { n, c -> EventBus.getDefault().post(Dialogs.withPayload(Message(), 1001, n, c)) }) = WinActivity.showFragment(ctx, novel.name, BookDetail().apply {
            novelItem = novel
            // Both listeners take the novel from the clicked view's tag rather than the captured
            // novel; a view whose tag is not a NetNovel triggers nothing.
            readListener = View.OnClickListener { v -> (v.tag as? NetNovel)?.let { read(it, v.context) } }
            favListener = View.OnClickListener { v -> (v.tag as? NetNovel)?.let { EventBus.getDefault().post(Dialogs.withPayload(Message(), 1002, it)) } }
        })
    }
}
