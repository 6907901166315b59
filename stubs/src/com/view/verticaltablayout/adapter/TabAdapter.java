// Stand-in for VerticalTabLayout's TabAdapter (q.rorbin, not served by any registry): what a tab
// layout reads to build its tabs.
package com.view.verticaltablayout.adapter;

import com.view.verticaltablayout.widget.ITabView;

public interface TabAdapter {
    int getCount();

    ITabView.TabBadge getBadge(int position);

    ITabView.TabIcon getIcon(int position);

    ITabView.TabTitle getTitle(int position);

    int getBackground(int position);
}
