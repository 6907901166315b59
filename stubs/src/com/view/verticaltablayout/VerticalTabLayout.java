// Stand-in for VerticalTabLayout (q.rorbin, not served by any registry), in the package of this app's
// copy: a scrolling column of tabs, one of them selected.
package com.view.verticaltablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.view.verticaltablayout.adapter.TabAdapter;
import com.view.verticaltablayout.widget.QTabView;
import com.view.verticaltablayout.widget.TabView;

import java.util.ArrayList;
import java.util.List;

public class VerticalTabLayout extends ScrollView {
    /** Told when a tab is picked or picked again. */
    public interface OnTabSelectedListener {
        void onTabSelected(TabView tab, int position);

        void onTabReselected(TabView tab, int position);
    }

    private final LinearLayout strip;
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private TabView selected;

    public VerticalTabLayout(Context context) { this(context, null); }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.VERTICAL);
        addView(strip, new LayoutParams(-1, -2));
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) { listeners.add(listener); }

    /** Adds tab at the end; the first tab is selected without telling the listeners. */
    public void addTab(TabView tab) {
        strip.addView(tab, new LinearLayout.LayoutParams(-1, -2));
        tab.setOnClickListener(v -> setTabSelected(strip.indexOfChild(v)));
        if (selected == null) select(tab);
    }

    public void removeAllTabs() {
        strip.removeAllViews();
        selected = null;
    }

    public TabView getTabAt(int position) { return (TabView) strip.getChildAt(position); }

    /** Replaces the tabs by one per item of adapter. */
    public void setTabAdapter(TabAdapter adapter) {
        removeAllTabs();
        for (int p = 0; p < adapter.getCount(); p++)
            addTab(new QTabView(getContext()).setIcon(adapter.getIcon(p)).setTitle(adapter.getTitle(p))
                    .setBadge(adapter.getBadge(p)).setBackground(adapter.getBackground(p)));
    }

    /** Selects the tab at position (none past the end) and tells the listeners. */
    public void setTabSelected(int position) {
        TabView tab = getTabAt(position);
        if (tab == null) return;
        boolean again = tab == selected;
        select(tab);
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            if (again) l.onTabReselected(tab, position);
            else l.onTabSelected(tab, position);
        }
    }

    /** Scrolls the tab at position into view. */
    public void scrollToTab(int position) {
        TabView tab = getTabAt(position);
        if (tab != null) smoothScrollTo(0, tab.getTop());
    }

    private void select(TabView tab) {
        if (selected != null) selected.setChecked(false);
        selected = tab;
        tab.setChecked(true);
    }
}
