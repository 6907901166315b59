/*
 * Builds the main screen in code: a TabLayout above a ViewPager whose pages come from the screens
 * list, plus two always-shown action items. Each page is made by calling its factory in screens,
 * and its title labels the tab, so a new entry in screens adds a tab with no other change. After
 * the layout is set, it calls ApkUpdater's update check and starts KHelper's check service.
 */
package com.vmi.reader

import android.app.Activitty
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obviro.novel3.ui.fragment.XFindFragment
import com.obviro.novel3.utils.KHelper
import org.cm.ms.view.BookSourceFragment
import org.fennorel.atomic.h.BookKinds
import org.fennorel.atomic.h.ClassicPage
import org.fennorel.atomic.h.PlayList
import org.fennorel.atomic.h.Searcher
import unnamed.ApkUpdater

/** The main screen: the app's top-level screens as tabs. */
class MainActivity : AppCompatActivity() {
    /** Each top-level screen: its tab title and how to make it. */
    private val screens: List<Pair<String, () -> Fragment>> = listOf(
        "發現" to ::XFindFragment,
        "分類" to { BookKinds() },
        "書單" to { PlayList() },
        "網站分類" to { ClassicPage.of(ClassicPage.CLOUD) },
        "排行" to { ClassicPage.of(ClassicPage.TOPS) },
        "網站" to { ClassicPage.of(ClassicPage.SITES) },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The pager needs an id because FragmentPagerAdapter tags its fragments with the container
        // id, and generateViewId gives one that is unique in the app.
        val pager = ViewPager(this).apply { id = View.generateViewId() }
        @Suppress("DEPRECATION")
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = screens.size
            // Called only when the fragment manager holds no fragment for this page, so after
            // recreation the existing fragments are reused instead.
            override fun getItem(position: Int) = screens[position].second()
            override fun getPageTitle(position: Int) = screens[position].first
        }
        val tabs = TabLayout(this).apply { setupWithViewPager(pager) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabs)
            // The width is MATCH_PARENT (-1) and the height 0 with weight 1, so the pager takes
            // all the height left under the tabs.
            addView(pager, LinearLayout.LayoutParams(-1, 0, 1f))
        })
        ApkUpdater.checkUpdate(this) {}
        KHelper.startChkService(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add("搜尋").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setOnMenuItemClickListener {
            Searcher.start(this)
            true
        }
        menu.add("書源管理").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setOnMenuItemClickListener {
            Activitty.Launcher(this).apply { action = Activitty.Action(3, "書源管理", BookSourceFragment()) }.launch()
            true
        }
        return true
    }
}
