package com.vmi.reader

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obviro.novel3.ui.fragment.XFindFragment
import unnamed.ApkUpdater

/** The main screen: the app's top-level screens as tabs. */
class MainActivity : AppCompatActivity() {
    /** Each top-level screen: its tab title and how to make it. */
    private val screens: List<Pair<String, () -> Fragment>> = listOf(
        "發現" to ::XFindFragment,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pager = ViewPager(this).apply { id = View.generateViewId() }
        @Suppress("DEPRECATION")
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = screens.size
            override fun getItem(position: Int) = screens[position].second()
            override fun getPageTitle(position: Int) = screens[position].first
        }
        val tabs = TabLayout(this).apply { setupWithViewPager(pager) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabs)
            addView(pager, LinearLayout.LayoutParams(-1, 0, 1f))
        })
        ApkUpdater.checkUpdate(this) {}
    }
}
