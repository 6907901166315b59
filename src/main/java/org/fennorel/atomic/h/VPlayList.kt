/*
 * Shows book lists and their contents in a two-page ViewPager inside a FrameLayout. Page 0 lists
 * book lists from novelApi.getPlayList, filtered by a vertical tag bar, and page 1 lists the items
 * of one chosen list from getBookListItems. initViews builds the layout once and then initTabLeft
 * creates the adapters, each page registering its RecyclerView in pageViews when instantiated.
 * Both loaders fetch on a background thread with doAsync and apply results on the UI thread, using
 * leftPage/leftPageQuery and rightPage/rightPid as paging state. Tapping a book list calls
 * loadRightData with its id, and handleBackPress returns to page 0.
 */
package org.fennorel.atomic.h

import android.content.Context
import android.graphics.Color
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.view.verticaltablayout.VerticalTabLayout
import com.view.verticaltablayout.widget.ITabView
import com.view.verticaltablayout.widget.TabView

import org.fennorel.atomic.Novaler
import org.fennorel.atomic.R
import org.fennorel.cm.m.NetBookList
import org.fennorel.cm.m.NetLItem
import org.fennorel.cm.m.NetLTag
import org.fennorel.cm.m.NetNovel
import org.fennorel.cm.m.toNetNovel
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.uiThread

import unnamed.Dialogs
import unnamed.EventBus
import unnamed.ImageLoader
import unnamed.NovelMenu
import unnamed.Strings
import unnamed.TabAdapter
import unnamed.ThemeIcons

/**
 * With autoInit true, onAttachedToWindow builds the views; otherwise the caller must call
 * initViews, after setting actionBar, tabBarMode and pid, because initViews reads them.
 */
class VPlayList constructor(val ctx: Context,
                            val autoInit:Boolean=false)
    : FrameLayout(ctx) {

    /**
     * Guards initViews so the layout is added to this FrameLayout only once, even across repeated
     * attaches.
     */
    var viewInited = false

    val mMoreMenu by lazy { NovelMenu(ctx) }
    val novelApi by lazy { Novaler(this.context, NetNovel()) }
    val tags = mutableListOf<NetLTag>()
    /**
     * The converter lets the menu turn a row's tag into a NetNovel; tags that are not NetLItem
     * convert to null.
     */
    val mMenu by lazy { NovelMenu(ctx).also {
        it.converter = object : NovelMenu.NovelConverter {
            override fun convert(obj: Any) : NetNovel?
                    = (obj as? NetLItem)?.toNetNovel()
        }
    }}
    /**
     * One dialog shared by both loaders; it is shown only for first-page loads.
     */
    val loadingView by lazy { Dialogs.loading(ctx, "正在讀入中...", false) }

    var tabLayout: TabLayout? = null
    var actionBar:ActionBar?=null
    lateinit var pager: ViewPager
    lateinit var pagerAdapter: PagerAdapter
    lateinit var leftTabAdapter: TabAdapter
    /**
     * Set once the tag bar has been hidden for a tagless response, so later tagless responses
     * leave its visibility alone; setLeftTags still makes it visible again.
     */
    var leftTabViewInited = false

    lateinit var leftTabView: VerticalTabLayout

    /**
     * Next page to request for each side; a non-empty query or pid resets it to 1.
     */
    var leftPage = 1
    var leftPageQuery = ""
    var rightPage =1

    var rightPid =""

    // 1: tabs shown in the action bar, 2: tabs shown above the pager
    var tabBarMode=1

    /**
     * In mode 1 the tabs become the action bar's custom view, but only when actionBar is set;
     * otherwise the mode falls back to 2 so initViews places the tabs above the pager.
     */
    fun initTabLayout(){
        tabLayout= TabLayout(context)
        if(1 == tabBarMode){
            val actionBar=this.actionBar
            if(null!=actionBar){
                actionBar?.apply {
                    val lp = ActionBar.LayoutParams(
                            ActionBar.LayoutParams.WRAP_CONTENT,
                            ActionBar.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER_HORIZONTAL or Gravity.END)
                    setDisplayShowCustomEnabled(true)
                    setCustomView(tabLayout, lp)
                }
                return
            }
        }
         tabBarMode=2
    }

    /**
     * Returns true, consuming the back press, only when it moved the pager back to page 0; returns
     * false before the pager exists or when already on page 0.
     */
    fun handleBackPress() : Boolean{
        if(::pager.isInitialized && pager.currentItem>0){
            pager.currentItem=0
            return true
        }
        return false
    }

    /**
     * If non-empty when initViews runs, this book list's items are loaded before the left list.
     */
    var pid = ""

    /**
     * Must run after pager is created. The tag adapter reads the shared tags list on each call, so
     * setLeftTags only refills that list and sets the adapter again.
     */
    fun initTabLeft() {
        val titles = listOf("書單", "詳情")
        leftTabAdapter = (object : TabAdapter {
            override fun getCount(): Int = tags.size
            override fun getTitle(position: Int): ITabView.TabTitle? = tags[position]?.run {
                ITabView.TabTitle.Builder()
                        .setContent(Strings.auto(title))
                        .build()
            }

            override fun getTabWidth(position: Int): Int = 0
            override fun getIcon(position: Int): ITabView.TabIcon? = null
            override fun getBadge(position: Int): ITabView.TabBadge? = null
        })

        val tabListener=LeftTabListener()
        pagerAdapter = object : PagerAdapter() {
            // instantiateItem returns the page view itself, so identity of view and key is the
            // match.
            override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
            override fun getCount(): Int = 2
            override fun getPageTitle(position: Int): CharSequence = titles[position]
            // Pages are built once and kept in pageViews. The loaders find each page's adapter
            // through that cache, so a page that was never instantiated gets no data.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {

                val view : View
                if(pageViews.containsKey(position)) {
                    view = pageViews[position]!!
                }else{
                    if (position == 0) {
                        val rv = LayoutInflater.from(ctx).inflate(R.layout.playlistleft, null)
                        view= rv
                        val itemLists = rv.findViewById<RecyclerView>(R.id.left_items)
                        // leftTabView is assigned only here, so setLeftTags and the hiding step in
                        // loadLeftData depend on page 0 having been instantiated first.
                        leftTabView = rv.findViewById(R.id.left_tab)
                        leftTabView.addOnTabSelectedListener(tabListener)
                        val adapter=BookListAdapter(R.layout.listitem1,this@VPlayList)
                        itemLists.adapter = adapter
                        itemLists.layoutManager=LinearLayoutManager(container.context)
                        pageViews.put(position,itemLists)
                        // Load-more calls loadLeftData with no query, so it continues with the
                        // stored query and page.
                        adapter.setOnLoadMoreListener({ loadLeftData() }, itemLists)
                    } else {
                        // Until a book list is chosen this page has no data, so the empty view
                        // prompts the user to pick one.
                        val adapter=ListItemAdapter(R.layout.listitem2)

                        val emptyView = TextView(this@VPlayList.context).apply {
                            text = "請先選擇要檢視的書單"
                            gravity = Gravity.CENTER
                        }
                        adapter.setEmptyView(emptyView)

                        val rv = RecyclerView(container.context).also {
                            it.adapter = adapter
                            it.layoutManager=LinearLayoutManager(container.context)

                        }
                        view=rv
                        adapter.setOnLoadMoreListener({ loadRightData() }, rv)
                        pageViews.put(position,rv)
                    }
                }

                container.addView(view)
                return view


            }
        }
        // Setting the adapter lets the pager instantiate its pages; the tab layout takes its
        // labels from getPageTitle.
        pager.setAdapter(pagerAdapter)
        tabLayout?.setupWithViewPager(pager)
    }
    /**
     * Order matters: initTabLayout decides the mode, the Anko layout creates pager, then
     * initTabLeft needs that pager, and only then can the loads run.
     */
    fun initViews() {
        if (viewInited) return
        viewInited =true
        initTabLayout()
        addView(AnkoContext.create(ctx).apply {
            linearLayout {
                orientation=LinearLayout.VERTICAL
                if(2 == tabBarMode) tabLayout?.let { addView(it) }
                pager = viewPager()
            }
        }.view)
        initTabLeft()
        // loadRightData also switches the pager to page 1, so a preset pid opens on the items
        // page.
        if(pid.length>0){
            loadRightData(pid)
        }
        loadLeftData()
    }

    /**
     * A non-empty query restarts at page 1 and is stored; an empty query continues. Example:
     * selecting tag X sets leftPage=1 and query X; 15 items replace the list and leftPage becomes
     * 2; scrolling to the end requests page 2 of X and appends.
     */
    fun loadLeftData(query:String="") {
        if(query.length>0){
            leftPage=1
            leftPageQuery=query
        }
        // Load-more pages show the adapter's footer instead of the dialog.
        if(2 > leftPage) loadingView.show()
        doAsync {
            val v = novelApi.getPlayList(leftPageQuery, leftPage)
            uiThread {
                loadingView.dismiss()
                // A load-more page ends the footer's wait whatever it brings.
                if(1 < leftPage) (pageViews[0]?.adapter as? BookListAdapter)?.loadMoreComplete()
                // On failure or an empty result only a toast appears; the current list is kept.
                if(null==v || 1 > v.items.size){
                    Toast.makeText(ctx, "無法讀入檔案, 請檢查網路", Toast.LENGTH_LONG).show()
                }else {
                    // Tags in a response replace the tag bar; a response without tags hides it
                    // once.
                    if(0 < v.tags.size){
                        setLeftTags(v.tags)
                    }else if(!leftTabViewInited){
                        leftTabViewInited =true
                        leftTabView.visibility=View.GONE
                    }
                    // Results reach the list only through pageViews; if page 0 was never
                    // instantiated they are dropped.
                    val adapter=pageViews[0]?.adapter
                    if(adapter is BookListAdapter){
                        // A first page replaces the list and scrolls to the top; later pages
                        // append.
                        if(1 == leftPage){
                            pageViews[0]?.scrollToPosition(0)
                            adapter.replaceData(v.items)
                        }else{
                            adapter.addData(v.items)
                        }
                        // Load-more is only turned on, and the page only advanced, when at least
                        // 10 items came back. A shorter page leaves leftPage where it was and ends
                        // load-more, so its footer neither spins on nor asks for the page again.
                        if(9 < v.items.size) {
                            adapter.setEnableLoadMore(true)
                            leftPage++
                        } else adapter.setEnableLoadMore(false)
                    }

                }
            }
        }
    }

    /**
     * Clearing and refilling the shared list and then setting the adapter again makes the tab view
     * rebuild its tabs from the new count.
     */
    fun setLeftTags(items: List<NetLTag>){
        tags.clear()
        tags.addAll(items)
        leftTabView.visibility=View.VISIBLE
        leftTabView.setTabAdapter(leftTabAdapter)
    }

    // page index -> list view of that page
    val pageViews=HashMap<Int, RecyclerView>()

    /**
     * Switches to page 1 first. A non-empty pid restarts at page 1; exactly 20 items keeps
     * load-more on and any other count turns it off. Unlike the left side, rightPage advances
     * after every non-empty result: 20 items on page 1 then 7 on page 2 leave load-more off and
     * rightPage at 3.
     */
    fun loadRightData(pid:String="") {
        pager.setCurrentItem(1)

        if(pid.length>0){
            rightPage=1
            rightPid=pid
        }
        if(2 > rightPage) loadingView.show()
        doAsync {
            val items = novelApi.getBookListItems(rightPid, rightPage)
            uiThread {
                loadingView.dismiss()
                // A load-more page ends the footer's wait whatever it brings.
                if(1 < rightPage) (pageViews[1]?.adapter as? ListItemAdapter)?.loadMoreComplete()
                if(null==items || 1 > items.size){
                    Toast.makeText(ctx, "無法讀入檔案, 請檢查網路", Toast.LENGTH_LONG).show()
                }else {
                    val adapter=pageViews[1]?.adapter
                    if(adapter is ListItemAdapter){
                        if(1 == rightPage){
                            pageViews[1]?.scrollToPosition(0)
                            adapter.replaceData(items)
                        }else{
                            adapter.addData(items)
                        }
                        if (20 == items.size) {
                            if (!adapter.isLoadMoreEnable) adapter.setEnableLoadMore(true)
                        } else if (adapter.isLoadMoreEnable) {
                            adapter.setEnableLoadMore(false)
                        }
                        rightPage++
                    }
                }

            }
        }

    }

    /**
     * Inner class, so rows use this view's ctx and shared mMenu.
     */
    inner class ListItemAdapter(
            layoutResId: Int)
        : BaseQuickAdapter<NetLItem, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: NetLItem) {
            val img_logo = helper.getView<View>(R.id.iv_logo) as ImageView

            // The placeholder author is written back into the item, so it stays on the model.
            if(null==item.author || 1 > item.author!!.length)
                item.author="暫無作者"
            helper.getView<View>(R.id.moreMenu).run {
                // The tag carries the item so the menu's converter can turn it into a NetNovel.
                tag = item
                mMenu.bind(this)
            }
            helper.itemView.setOnClickListener {
                // A row click posts to EventBus a Message that Dialogs.withPayload fills with the
                // item as a NetNovel.
                EventBus.getDefault().post(Message().run {
                    Dialogs.withPayload(this, 100112, item.toNetNovel(), ctx)
                })
            }
            helper.setText(R.id.tv_book_name, Strings.auto(item.title))
            helper.setText(R.id.tv_auther,Strings.auto(item.author))
            helper.setText(R.id.tv_intro, Strings.auto(
                    if(null==item.intro || 5 >= item.intro!!.length) "點此檢視簡介" else item.intro))
            if(0 < item.comment.length){
                helper.setText(R.id.tv_comment, buildQuotedText(Strings.auto(item.comment)))
            }else {
                helper.setText(R.id.tv_comment, "")
            }

            // The default cover is set first so a recycled row does not keep the previous row's
            // cover while the image loads.
            img_logo.setImageResource(ThemeIcons.defaultCover())
            if(null!=item.cover){
                ImageLoader.load(mContext, item.cover!!, img_logo)
            }
        }
    }

    /**
     * Nested rather than inner, so it reaches this view through the vPlayList constructor
     * argument.
     */
    class BookListAdapter(
            layoutResId: Int,
                private val vPlayList: VPlayList)
        : BaseQuickAdapter<NetBookList, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: NetBookList) {
            val desc = Strings.auto(item.desc)
            // An empty title falls back to the owner's name plus "的書單"; if the owner name is also
            // empty, the empty title is kept.
            val title= Strings.auto(item.title).let {
                if(0 < it.length || 0 == item.ownerName.length) it
                else item.ownerName+"的書單"
            }
            // An empty description is built from the owner name, adding the tags only when they
            // are not blank.
            val desc2 = if(0 < desc.length) desc
            else "此書單由"+item.ownerName+"建立" + (if(item.tags.isBlank()) ""
                    else "，包含${item.tags}等型別的小說")

            // The count suffix is drawn at half size in light gray; both spans start at
            // title.length so only the suffix is styled. Example: title "ABC" with total 12 gives
            // "ABC  (共12本)" with spans from index 3 to the end.
            if(item.total>0) {
                val cl2=String.format("  (共%d本)", item.total)
                val ssb =SpannableStringBuilder()
                ssb.append(title)
                ssb.append(cl2)
                ssb.setSpan(RelativeSizeSpan(0.5f), title.length,ssb.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.setSpan(ForegroundColorSpan(Color.LTGRAY), title.length, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.tv_book_name, ssb)
            }else {
                helper.setText(R.id.tv_book_name, title)
            }

            helper.setText(R.id.tv_desc, vPlayList.buildQuotedText(desc2.trim()))

            // Tapping a book list loads its items and switches to page 1.
            helper.itemView.setOnClickListener {
                vPlayList.loadRightData(item.id)
            }
            helper.getView<View>(R.id.moreMenu).run {
                tag = item
                vPlayList.mMoreMenu.bindMore(this)
            }
        }
    }

    /**
     * Wraps msg in curly quotes and doubles the size of just those two characters. Example: for
     * "hi" the text is "“hi”", and the spans cover index 0 to 1 and index 3 to 4.
     */
    fun buildQuotedText(msg: String): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        ssb.append("“")
        ssb.append(msg)
        ssb.append("”")
        ssb.setSpan(RelativeSizeSpan(2.0f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(RelativeSizeSpan(2.0f), msg.length + 1, msg.length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }

    override fun onAttachedToWindow() {

        // viewInited makes reattaching skip the rebuild.
        if(autoInit)initViews()
        super.onAttachedToWindow()
    }

    inner class LeftTabListener : VerticalTabLayout.OnTabSelectedListener{
        /**
         * The tag's ext is used as the query when non-empty, otherwise its title; either way
         * loadLeftData restarts at page 1.
         */
        override fun onTabSelected(tab: TabView?, position: Int) {
            val t=tags[position]
            if(null!=t){
                loadLeftData(if(t.ext.length ==0) t.title else t.ext)
            }
        }
        /**
         * Reselecting the current tag does nothing, so it does not reload the list.
         */
        override fun onTabReselected(tab: TabView?, position: Int) {
        }
    }

}
