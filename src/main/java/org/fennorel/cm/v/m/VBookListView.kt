/*
 * Shows a scrolling list of novels that the owning VTabBookView fills page by page through
 * showNovels. The adapter's load-more listener calls back into tabView.loadNextPage to ask for the
 * next page. The list layout is inflated on the first attach to the window. A tap on a row wraps
 * the novel with ListBuilders and posts it as a Message on EventBus.
 */
package org.fennorel.cm.v.m

import android.content.Context
import android.graphics.Color
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.fennorel.cm.R
import org.fennorel.cm.m.NetNovel

import unnamed.CoverLoader
import unnamed.CoverPlaceholder
import unnamed.EventBus
import unnamed.ListBuilders
import unnamed.MoreMenu
import unnamed.Strings

class VBookListView(tv : VTabBookView):FrameLayout(tv.context) {
    var tabView : VTabBookView = tv
    lateinit var ctx : Context
    var ncount = 0
    init {
        ctx = tv.context
    }
    override fun onAttachedToWindow() {
        // A later attach (the page recycled or switched back to) finds the list set up.
        if (childCount > 0) return super.onAttachedToWindow()
        addView(LayoutInflater.from(ctx).inflate(R.layout.tbv_book_listv,null))
        (findCachedView(R.id.bookItems) as RecyclerView).layoutManager = LinearLayoutManager(ctx)
        (findCachedView(R.id.bookItems) as RecyclerView).adapter = bookAdapter
        super.onAttachedToWindow()
    }
    /**
     * Page-size threshold that decides whether load-more stays on. For example, a clear load of 20
     * novels is not below 10, so it becomes 18 and load-more stays enabled; a following page of 15
     * is below 18, so load-more is switched off. A first page of 9 switches it off at once.
     */
    var normalSize = 10;
    fun showNovels(novels : MutableList<NetNovel>,clear: Boolean){
        if(clear){
            normalSize = 10;
            bookAdapter.setNewData(novels)
            (findCachedView(R.id.bookItems) as RecyclerView).scrollToPosition(0)
        }else{
            bookAdapter.addData(novels)
        }
        if(normalSize>novels.size){
            if(bookAdapter.isLoadMoreEnable())
                bookAdapter.setEnableLoadMore(false)
        }else{
            normalSize = novels.size-2
            if(!bookAdapter.isLoadMoreEnable())
                bookAdapter.setEnableLoadMore(true)
        }

        // Ends the adapter's loading state, so that the next scroll to the end can fire the
        // load-more listener again.
        bookAdapter.loadMoreComplete();
    }
    val vipColor : Int by lazy {
        Color.parseColor("#dc143c")
    }
    val blackColor : Int by lazy {
        Color.parseColor("#000000")
    }
    /**
     * When this is first read from onAttachedToWindow, the layout is already inflated, so the
     * bookItems lookup below finds the RecyclerView that the load-more listener is bound to.
     */
    val bookAdapter : HomeAdapter by lazy {
        val view = this@VBookListView
        val adapter = HomeAdapter(R.layout.tbv_bookitem)
        adapter.setOnItemClickListener { adapter, view, position ->
            val novel = adapter.getItem(position) as NetNovel
            // The category is replaced only when the site name has more than three characters, so
            // the empty default leaves the novel's own category as it is.
            if(currentSiteName.length>3){
                novel.category=currentSiteName
            }
            val msg = Message()
            msg.what = 100112;
            msg.arg1 = 2;
            msg.obj = ListBuilders.of(ctx,novel)
            EventBus.getDefault().post(msg)
        }
        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener({
            // loadNextPage returns false when the last response did not allow another page, and
            // load-more is then turned off so the listener stops firing.
            if(!tabView.loadNextPage()){
                adapter.setEnableLoadMore(false)
            }
        }, view.findCachedView(R.id.bookItems) as RecyclerView?)
        val empty = TextView(ctx)
        empty.setText("~暫時沒有檔案~")
        empty.setTextColor(Color.GRAY)
        empty.setGravity(Gravity.CENTER)
        adapter.setEmptyView(empty)
        return@lazy adapter
    }

    /**
     * An inner class, so each bind reads the outer view's colors, the shared mMoreMenu and the
     * ncount counter.
     */
    inner class HomeAdapter: BaseQuickAdapter<NetNovel, BaseViewHolder>{
        constructor(layout: Int) : super(layout)
        override fun convert(helper: BaseViewHolder, item: NetNovel) {
            val iconView = helper.getView<ImageView>(R.id.iv_logo)
            val menuView = helper.getView<View>(R.id.moreMenu)
            val siteView = helper.getView<TextView>(R.id.tv_siten)
            // The item is stored as the menu view's tag before the single shared MoreMenu is
            // attached to that view.
            menuView.setTag(item)
            // A null or empty author is overwritten on the NetNovel itself, so the placeholder
            // text stays with the object after binding.
            if(item.author==null||1>item?.author!!.length){
                item.author = "暫無作者"
            }
            mMoreMenu.attach(menuView)
            helper.setText(R.id.tv_book_name,Strings.auto(item.name)).setText(R.id.tv_auther,Strings.auto(item.author))
                .setTextColor(R.id.tv_book_name,if(item.vip)vipColor else blackColor)
                .setText(R.id.tv_intro,  if(item.intro!=null&&item.intro!!.length>5) Strings.auto(item.intro) else "點此檢視簡介")
            // The placeholder is set before any load, so a recycled row with no cover never keeps
            // the previous item's image.
            iconView.setImageResource(CoverPlaceholder.resourceId())
            item.cover?.let { CoverLoader.load(mContext,it,iconView) }
            if (item.site!=null&&1<=item.site!!.length){
                // Counts every bind of a row that has a site label, rebinds included; nothing
                // shown here resets it.
                ncount=ncount+1;
                siteView.setVisibility(View.VISIBLE)
                siteView.setText(item.site)
            }else{
                siteView.setVisibility(View.GONE)
            }
        }
    }


    private val viewCache = mutableMapOf<Int, View?>()
    // Looks up a child view by id and keeps it for later calls
    private fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById<View>(id) }
    }
    val mMoreMenu : MoreMenu by lazy {
        MoreMenu(ctx)
    }
    var currentSiteName : String =""
}
